/*
 * Draws text from a glyph sheet laid out as a 16-column by 13-row grid, with per-character advance
 * widths loaded from a data resource. The glyph for a character is picked by its code: the low
 * four bits select the column and the higher bits the row. Measuring and drawing both go through
 * charAdvance, so measured and drawn widths agree.
 */
package com.norlania.framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

    public BitmapFont(String imagePath, int imageSize)
    {
        glyphImage = null;
        charWidths = (int[])Utils.loadData("/data.bin", imageSize);
        if(glyphImage == null)
            try
            {
                glyphImage = Utils.loadImage(imagePath);
                // Cell size comes from dividing the sheet by the fixed grid; any exception during
                // loading is swallowed, leaving the font without an image.
                glyphWidth = glyphImage.getWidth() / glyphColumns;
                glyphHeight = glyphImage.getHeight() / glyphRows;
            }
            catch(Exception e) { }
    }

    public final int stringWidth(String str)
    {
        int idx = 0;
        char chars[] = str.toCharArray();
        for(int i = 0; i < chars.length; i++)
            idx += charAdvance(chars[i]);

        return idx;
    }

    public final int charAdvance(char ch)
    {
        int a;
        try
        {
            // Advance is the stored width plus one pixel of spacing; codes from 224 up, or any
            // failed lookup such as an index past the width table, fall back to 5.
            a = ch < '\340' ? charWidths[ch] + 1 : 5;
        }
        catch(Exception e)
        {
            a = 5;
        }
        return a;
    }

    public final void drawString(Graphics g, String str, int x, int y, int anchor)
    {
        int offset = 0;
        char chars[] = str.toCharArray();
        int length = stringWidth(str);
        // Anchors are MIDP Graphics flag sums handled by hand, e.g. 24 is TOP|RIGHT, so x moves
        // left by the full width, and 3 is VCENTER|HCENTER. Values not listed, such as TOP|LEFT
        // (20), draw at x and y unchanged.
        switch(anchor)
        {
        case 6: // '\006'
            y -= glyphHeight >> 1;
            break;

        case 10: // '\n'
            y -= glyphHeight >> 1;
            x -= length;
            break;

        case 24: // '\030'
            x -= length;
            break;

        case 36: // '$'
            y -= glyphHeight;
            break;

        case 40: // '('
            y -= glyphHeight;
            x -= length;
            break;

        case 3: // '\003'
            y -= glyphHeight >> 1;
            x -= length >> 1;
            break;

        case 17: // '\021'
            x -= length >> 1;
            break;

        case 33: // '!'
            y -= glyphHeight;
            x -= length >> 1;
            break;
        }
        int origWidth = g.getClipWidth();
        int origHeight = g.getClipHeight();
        int origX = g.getClipX();
        int origY = g.getClipY();
        for(int i = 0; i < chars.length; i++)
        {
            // Clips to one cell and shifts the whole sheet so the wanted cell lands there; e.g.
            // 'A' (65) takes column 65 & 15 = 1 and row 65 >> 4 = 4.
            g.setClip(offset + x, y, glyphWidth, glyphHeight);
            g.drawImage(glyphImage, -(chars[i] & 0xf) * glyphWidth + x + offset, -(chars[i] >> 4) * glyphHeight + y, 0);
            offset += charAdvance(chars[i]);
        }

        // Restores the caller's clip, which the loop overwrote.
        g.setClip(origX, origY, origWidth, origHeight);
    }

    public final int getHeight()
    {
        return glyphHeight;
    }

    private Image glyphImage;
    private int glyphWidth;
    private int glyphHeight;
    private static int glyphColumns = 16;
    private static int glyphRows = 13;
    private int charWidths[];
}
