package com.norlania.framework;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Utils
{

    public static Image loadImage(String path) throws IOException
    {
        return Image.createImage(path);
    }

    public static Image createImage(int width, int height)
    {
        return Image.createImage(width, height);
    }

    /**
     * Reads an int[], int[][] or int[][][] at a byte offset of a resource:
     * a byte with the number of dimensions (0x10 added for 16-bit values), then
     * each array as an unsigned byte count and its elements (signed values).
     */
    public static Object loadData(String path, int offset)
    {
        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(Utils.class.getResourceAsStream(path));
            // skip may skip fewer bytes than asked, so it repeats until the offset is reached.
            while(offset > 0)
                offset -= (int)dis.skip(offset);
            // Low nibble is the dimension count, bit 0x10 means 16-bit values. For example 0x12
            // reads an int[][] of shorts.
            int header = dis.readByte();
            return readArray(dis, header & 0x0f, (header & 0x10) != 0);
        }
        catch(Exception e)
        {
            // Any failure, a missing resource included, gives null.
            return null;
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch(Exception e) { }
        }
    }

    private static Object readArray(DataInputStream dis, int dimensions, boolean wide) throws IOException
    {
        // Each array holds at most 255 elements.
        int length = dis.readUnsignedByte();
        if(dimensions == 1)
        {
            int values[] = new int[length];
            for(int i = 0; i < length; i++)
                values[i] = wide ? dis.readShort() : dis.readByte();
            return values;
        }
        // The format covers 1 to 3 dimensions: 2 makes int[][], and anything else is read as
        // int[][][].
        Object arrays[] = dimensions == 2 ? (Object[])new int[length][] : (Object[])new int[length][][];
        for(int i = 0; i < length; i++)
            arrays[i] = readArray(dis, dimensions - 1, wide);
        return arrays;
    }

    public static int indexOf(int values[], int value)
    {
        for(int i = 0; i < values.length; i++)
            if(values[i] == value)
                return i;

        return -1;
    }

    public static String[] split(String text, String separator)
    {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while((end = text.indexOf(separator, start)) != -1)
        {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        // The text after the last separator always becomes a part. Text without a separator gives
        // itself, and consecutive separators give empty parts.
        parts.addElement(text.substring(start));
        String result[] = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static void shuffle(int values[])
    {
        for(int i = values.length - 1; i > 0; i--)
        {
            // >>> 1 clears the sign bit, so j falls in 0..i. Walking down from the end and
            // swapping is a Fisher-Yates shuffle.
            int j = (random.nextInt() >>> 1) % (i + 1);
            int swap = values[i];
            values[i] = values[j];
            values[j] = swap;
        }
    }

    public static void shuffle(int values[], int times)
    {
        for(int i = 0; i < times; i++)
            shuffle(values);
    }

    /** Draws the w x h region at (srcX, srcY) of img at (x, y), inside the current clip. */
    public static void drawRegion(Graphics g, int x, int y, int srcX, int srcY, int w, int h, Image img)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the caller's clip, which is restored afterwards.
        g.clipRect(x, y, w, h);
        // Shifts the whole image so that the source region lands at (x, y).
        g.drawImage(img, x - srcX, y - srcY, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawTile(Graphics g, Image img, int x, int y, int col, int row, int w, int h)
    {
        drawRegion(g, x, y, col * w, row * h, w, h, img);
    }

    /** Draws cell number index of a sheet of w x h cells, counted row by row. */
    public static void drawCell(Graphics g, int x, int y, int index, Image img, int w, int h)
    {
        int columns = img.getWidth() / w;
        // A 64-pixel-wide sheet of 16-pixel cells has 4 columns, so index 6 is column 2, row 1.
        drawTile(g, img, x, y, index % columns, index / columns, w, h);
    }

    /** The points of a brain part (the units of each day's byte) from day 0 to day. */
    public static int sumScores(byte scores[], int day)
    {
        return sumScores(scores, day, 0);
    }

    public static int sumScores(byte scores[], int day, int from)
    {
        int sum = 0;
        for(int i = from; i <= day && i < scores.length; i++)
            sum += scores[i] % 10;

        return sum;
    }

    /** The training points (three results a day, stored less 128; -128 is none) from day 0 to day. */
    public static int sumResults(byte results[], int day)
    {
        return sumResults(results, day, 0);
    }

    public static int sumResults(byte results[], int day, int from)
    {
        int sum = 0;
        // Three bytes per day, up to and including day: day 2 covers indices 0 to 8.
        for(int i = from * 3; i < day * 3 + 3 && i < results.length; i++)
            sum += results[i] + 128;

        return sum;
    }

    /** The average of the brain ages checked since day from; 0 when there is none. */
    public static int sumAges(byte ages[], int from)
    {
        int sum = 0;
        int count = 0;
        for(int i = from; i < ages.length; i++)
            if(ages[i] != 0)
            {
                sum += ages[i];
                count++;
            }

        // Integer division truncates: ages 41 and 42 give 41.
        return count == 0 ? 0 : sum / count;
    }

    private static Random random = new Random();
}
