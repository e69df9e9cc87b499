/*
 * Draws text that has been wrapped once into lines, either from a String at construction or as
 * given. draw places the lines vertically by the anchor, or by firstLine when the box scrolls, and
 * horizontally by HCENTER, RIGHT or left. keyPressed moves firstLine for up and down in a
 * scrollable box and then passes the key to the listener.
 */
package com.norlania.framework;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into a box and placed by a Graphics anchor (HCENTER, VCENTER,
 * LEFT, RIGHT, TOP, BOTTOM). As a key handler it scrolls a scrollable box with
 * up and down, and hands every key on to its listener.
 */
public final class TextBox
    implements KeyHandler
{

    public TextBox(BitmapFont font, String text, int x, int y, int width, int height, int anchor)
    {
        this(font, text, x, y, width, height, anchor, false);
    }

    public TextBox(BitmapFont font, String text, int x, int y, int width, int height, int anchor, boolean scrollable)
    {
        // The text is wrapped once here to the box width. Later changes of width do not rewrap it.
        this(font, wrapText(text, width, font), x, y, width, height);
        this.anchor = anchor;
        this.scrollable = scrollable;
    }

    /**
     * Lines are used as given, with anchor HCENTER | TOP and scrolling off.
     */
    public TextBox(BitmapFont font, String lines[], int x, int y, int width, int height)
    {
        this.font = font;
        this.lines = lines;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        anchor = Graphics.HCENTER | Graphics.TOP;
    }

    public final int getTextHeight()
    {
        return lines.length * font.getHeight();
    }

    public final void setListener(KeyHandler handler)
    {
        listener = handler;
    }

    public final void draw(Graphics g)
    {
        draw(g, false);
    }

    /** Draws the text; with clip, lines outside the box are left out. */
    public final void draw(Graphics g, boolean clip)
    {
        int lineHeight = font.getHeight();
        int lineY = y;
        // Scrolling applies only when the text is taller than the box. Then clipping is forced on,
        // the vertical anchor is ignored, and the text moves up one line per firstLine.
        if(scrollable && getTextHeight() > height)
        {
            clip = true;
            lineY -= firstLine * lineHeight;
        } else
        if((anchor & Graphics.VCENTER) != 0)
            lineY += (height - getTextHeight()) / 2;
        else
        if((anchor & Graphics.BOTTOM) != 0)
            lineY += height - getTextHeight();
        for(int i = 0; i < lines.length; i++, lineY += lineHeight)
        {
            // With clipping, a line is drawn only when it lies wholly inside the box. Part-visible
            // lines are skipped.
            if(clip && (lineY < y || lineY + lineHeight > y + height))
                continue;
            if((anchor & Graphics.HCENTER) != 0)
                font.drawString(g, lines[i], x + width / 2, lineY, Graphics.HCENTER | Graphics.TOP);
            else
            if((anchor & Graphics.RIGHT) != 0)
                font.drawString(g, lines[i], x + width, lineY, Graphics.RIGHT | Graphics.TOP);
            else
                font.drawString(g, lines[i], x, lineY, 0);
        }
    }

    public final void keyPressed(int keyCode, int gameAction)
    {
        if(scrollable)
        {
            // The highest useful firstLine. For example, 10 lines in a box 48 high with a 12-pixel
            // font show 4 at once, so the last first line is 6. With fewer lines than fit, the
            // value is negative and down never scrolls.
            int lastFirst = lines.length - height / font.getHeight();
            if(gameAction == 1 && firstLine > 0)
                firstLine--;
            if(gameAction == 6 && firstLine < lastFirst)
                firstLine++;
        }
        // The listener receives every key, including the ones that just scrolled.
        if(listener != null)
            listener.keyPressed(keyCode, gameAction);
    }

    public final void keyRepeated(int keyCode, int gameAction)
    {
        keyPressed(keyCode, gameAction);
    }

    /** Breaks text into lines no wider than width: at each '\n', and between words. */
    public static String[] wrapText(String text, int width, BitmapFont font)
    {
        Vector result = new Vector();
        // Each '\n' starts a new line. An empty paragraph still yields one empty line, because
        // split returns one empty part.
        String paragraphs[] = Utils.split(text, "\n");
        for(int p = 0; p < paragraphs.length; p++)
        {
            String words[] = Utils.split(paragraphs[p], " ");
            StringBuffer line = new StringBuffer(words[0]);
            for(int i = 1; i < words.length; i++)
            {
                String longer = line.toString() + " " + words[i];
                // A word wider than the box is not broken. It simply gets a line of its own that
                // overflows.
                if(font.stringWidth(longer) > width)
                {
                    result.addElement(line.toString());
                    line = new StringBuffer(words[i]);
                } else
                {
                    line = new StringBuffer(longer);
                }
            }
            // Each paragraph's last line is added here, because the loop adds only lines that are
            // full.
            result.addElement(line.toString());
        }
        String lines[] = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }

    private BitmapFont font;
    private String lines[];
    private int x;
    private int y;
    private int width;
    private int height;
    private int anchor;
    private boolean scrollable;
    /**
     * The index of the top line shown when the box scrolls. It runs from 0 to lastFirst.
     */
    private int firstLine;
    private KeyHandler listener;
}
