/*
 * Keeps a multi-level menu in one Vector of {text, {level, id, flags, target level}} pairs and
 * shows only the entries whose level equals the current one. Positions such as page count among
 * those visible entries, and indexOf maps a position to its place in the Vector. draw lays out
 * rows around the selection, and keyPressed moves or chooses the selection, reporting each step to
 * the GameScreen through onEvent. init must run before any add, because only init creates the
 * Vector.
 */
package com.norlania.framework;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Entries of several levels, one level shown at a time. Up and down move the
 * selection (event 16), FIRE or the left soft key chooses an item (event 1)
 * or opens an action's level (event 8); every other key is then handed on to
 * the menu's own key handler.
 */
public final class Menu
    implements KeyHandler
{

    /**
     * Both fonts start as GameMidlet.smallFont until setFonts replaces them. The entry list is not
     * created here, so init must come first.
     */
    public Menu(GameScreen screen)
    {
        this.screen = screen;
        normalFont = GameMidlet.smallFont;
        selectedFont = GameMidlet.smallFont;
    }

    /**
     * Drops every entry and returns to level 0 with the first position selected.
     */
    public final void init()
    {
        entries = new Vector();
        level = 0;
        page = 0;
    }

    /**
     * A target of -1 marks a plain item, which reports event 1 when chosen. Flag bit 4 makes draw
     * strike the row through.
     */
    public final void addItem(String text, int level, int id, int flags)
    {
        entries.addElement(new Object[] {
            text, new int[] {
                level, id, flags, -1
            }
        });
    }

    /**
     * Flags are always 0. A targetLevel of -1 makes the action behave like a plain item, because
     * keyPressed tests only for -1.
     */
    public final void addAction(String text, int level, int id, int targetLevel)
    {
        entries.addElement(new Object[] {
            text, new int[] {
                level, id, 0, targetLevel
            }
        });
    }

    public final void setBounds(int x, int y, int width, int height, boolean scrolling)
    {
        setBounds(x, y, width, height, scrolling, 0);
    }

    /** With scrolling the list starts at the top and follows the selection, else it is centred; inset is the text's margin. */
    public final void setBounds(int x, int y, int width, int height, boolean scrolling, int inset)
    {
        left = x;
        top = y;
        this.width = width;
        this.height = height;
        this.scrolling = scrolling;
        this.inset = inset;
    }

    /**
     * Every level change puts the selection back on that level's first entry.
     */
    public final void setLevel(int level)
    {
        this.level = level;
        page = 0;
    }

    public final int getLevel()
    {
        return level;
    }

    /**
     * Needs at least one entry on the current level. With none, indexOf gives -1 and elementAt
     * throws.
     */
    public final int getSelectedId()
    {
        return values(page)[1];
    }

    public final void setText(String text)
    {
        ((Object[])entries.elementAt(indexOf(page)))[0] = text;
    }

    public final void setFonts(BitmapFont normal, BitmapFont selected)
    {
        normalFont = normal;
        selectedFont = selected;
    }

    public final void setKeyHandler(KeyHandler handler)
    {
        keyHandler = handler;
    }

    public final void draw(Graphics g)
    {
        int count = count();
        int rowHeight = normalFont.getHeight();
        // Only as many rows as fit in the height are drawn, and fewer if the level has fewer
        // entries.
        int rows = Math.min(count, height / rowHeight);
        int first = 0;
        // Without scrolling the rows are centred vertically. For example, height 60, rows 12 high
        // and 3 entries give rowY = top + (60 - 36) / 2 = top + 12.
        int rowY = top + (height - rows * rowHeight) / 2;
        if(scrolling)
        {
            // The window is centred on the selection and clamped to the list. For example, with 10
            // entries, 5 rows and page 8, the result is min(6, 5) = 5, so rows 5 to 9 are shown.
            first = Math.max(0, Math.min(page - rows / 2, count - rows));
            rowY = top;
        }
        for(int i = first; i < first + rows; i++, rowY += rowHeight)
        {
            BitmapFont font = normalFont;
            if(i == page)
            {
                font = selectedFont;
                // The selected row gets a filled rounded highlight before its text is drawn over
                // it.
                g.setColor(0xf4ac5b);
                g.fillRoundRect(left, rowY, width, rowHeight, 8, 8);
            }
            // The text is centred in the width that is left after the inset is taken off both
            // sides.
            font.drawString(g, (String)((Object[])entries.elementAt(indexOf(i)))[0], left + inset + (width - 2 * inset) / 2, rowY + 1, Graphics.HCENTER | Graphics.TOP);
            if((values(i)[2] & 4) != 0)
            {
                g.setColor(0);
                g.drawLine(left + inset, rowY + rowHeight / 2, left + width - inset, rowY + rowHeight / 2);
            }
        }
    }

    public final void keyPressed(int keyCode, int gameAction)
    {
        int count = count();
        if(gameAction == 1 || gameAction == 6)
        {
            // The selection wraps at both ends. Adding count - 1 modulo count steps back one, so
            // moving up from 0 among 4 entries gives 3. An empty level makes count 0, and the
            // modulo throws.
            page = (page + (gameAction == 1 ? count - 1 : 1)) % count;
            // Event 16 carries the id of the newly selected entry.
            screen.onEvent(16, level, getSelectedId());
        } else
        if(gameAction == 8 || keyCode == -21)
        {
            int entry[] = values(page);
            if(entry[3] == -1)
            {
                screen.onEvent(1, level, entry[1]);
            } else
            {
                // The old level is captured before setLevel changes it, so event 8 reports the
                // level that was left together with the action's id.
                int from = level;
                setLevel(entry[3]);
                screen.onEvent(8, from, entry[1]);
            }
            // Only choosing returns early. Up and down fall through, so the key handler receives
            // them as well as every other key.
            return;
        }
        if(keyHandler != null)
            keyHandler.keyPressed(keyCode, gameAction);
    }

    public final void keyRepeated(int keyCode, int gameAction)
    {
        // A held key repeats both navigation and choosing.
        keyPressed(keyCode, gameAction);
    }

    private int count()
    {
        int count = 0;
        // Counts by probing ever higher positions until indexOf finds none, so each call scans the
        // list repeatedly.
        while(indexOf(count) != -1)
            count++;

        return count;
    }

    /** The place in entries of the position-th entry of the current level, or -1. */
    private int indexOf(int position)
    {
        // position is decremented only when the level matches, because && short-circuits. For
        // example, with levels [0, 1, 0, 0] on level 0, position 1 passes index 0, skips index 1
        // and returns index 2.
        for(int i = 0; i < entries.size(); i++)
            if(((int[])((Object[])entries.elementAt(i))[1])[0] == level && position-- == 0)
                return i;

        return -1;
    }

    /** {level, id, flags, target level or -1} of the position-th entry of the current level. */
    private int[] values(int position)
    {
        return (int[])((Object[])entries.elementAt(indexOf(position)))[1];
    }

    /**
     * The selected position among the current level's entries.
     */
    public int page;
    public int top;
    public int height;
    private int left;
    private int width;
    private int inset;
    private boolean scrolling;
    private int level;
    private Vector entries;
    private GameScreen screen;
    private KeyHandler keyHandler;
    private BitmapFont normalFont;
    private BitmapFont selectedFont;
}
