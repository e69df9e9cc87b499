/*
 * Reads advertisement entries from the application's descriptor properties into a flat array of
 * image path, description and URL triples, then shows one entry at a time on a 240 by 272 screen,
 * with arrows for stepping between entries. The constructor loads the entries and records a
 * status. loadCurrentAd turns the triple at adIndex into an image and text, drawAd paints them,
 * and previousAd and nextAd move adIndex by three. run, meant for a separate thread, asks the
 * platform to open the current entry's URL and then ends the MIDlet.
 */
package com.norlania.framework;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BrainAgeCanvas;

public final class AdBanner
    implements Runnable
{

    public AdBanner(GameMidlet midlet)
    {
        adIndex = 0;
        this.midlet = midlet;
        adStatus = loadAdEntries();
    }

    /**
     * Probes properties with the suffix 0, 1, 2 and so on until both the image and the description
     * for an index are missing; a URL alone does not keep the scan going. Returns 1 when index 0
     * is already empty and 2 otherwise, after copying the collected values, nulls included, into
     * adData. Example: entries 0 and 1 present and 2 missing gives a six-element adData and status
     * 2.
     */
    private int loadAdEntries()
    {
        Vector vector = new Vector();
        int entryIndex = 0;
        String entryStrings[] = new String[3];
        do
        {
            entryStrings[0] = midlet.getAppProperty((new StringBuffer()).append("NAMCO-AD-IMG").append(entryIndex).toString());
            entryStrings[1] = midlet.getAppProperty((new StringBuffer()).append("NAMCO-AD-Desc").append(entryIndex).toString());
            entryStrings[2] = midlet.getAppProperty((new StringBuffer()).append("NAMCO-AD-URL").append(entryIndex).toString());
            if(entryStrings[0] == null && entryStrings[1] == null)
                if(entryIndex > 0)
                {
                    // Each completed index adds exactly three vector elements, so this size
                    // matches the vector.
                    adData = new String[entryIndex * 3];
                    for(int j = 0; j < adData.length; j++)
                        adData[j] = vector.elementAt(j) != null ? vector.elementAt(j).toString() : null;

                    return 2;
                } else
                {
                    return 1;
                }
            for(int i = 0; i <= 2; i++)
                vector.addElement(entryStrings[i]);

            entryIndex++;
        } while(true);
    }

    public final void run()
    {
        try
        {
            // adIndex points at the image slot of a triple, so +2 is its URL.
            midlet.platformRequest(adData[adIndex + 2]);
            Thread.currentThread();
            // Waits before the finally block ends the MIDlet, which happens whether or not the
            // request succeeded.
            Thread.sleep(1500L);
        }
        catch(ConnectionNotFoundException e)
        {
            System.out.println("exception performing platform request");
        }
        catch(InterruptedException e)
        {
            System.out.println("exception performing platform request");
        }
        finally {
            midlet.notifyDestroyed();
        }
    }

    public final void loadCurrentAd()
    {
        // Drops the previous image and text before loading, so they can be reclaimed; a null slot
        // leaves the matching field null.
        adImage = null;
        adDescription = null;
        System.gc();
        if(adData[adIndex + 1] != null)
            adDescription = adData[adIndex + 1];
        try
        {
            if(adData[adIndex] != null)
                adImage = Utils.loadImage(adData[adIndex]);
            return;
        }
        catch(IOException e)
        {
            // A failed image load is appended to the shared error log and leaves adImage null, so
            // drawAd falls back to its text-only layout.
            MainCanvas.errorLog = (new StringBuffer()).append(MainCanvas.errorLog).append(adData[adIndex]).append(" ").toString();
        }
    }

    public final void resetAds()
    {
        adImage = null;
        adDescription = null;
        System.gc();
        adIndex = 0;
    }

    public final void drawAd(Graphics g)
    {
        int x = 0;
        int y = 0;
        // With an image, x is the horizontal centre (120), and y (136) is used only when there is
        // no description, to centre the image on both axes.
        if(adImage != null)
        {
            x = 120;
            y = 136;
        }
        g.setColor(BrainAgeCanvas.colorWhite);
        g.fillRect(0, 0, 240, 272);
        if(adDescription != null)
        {
            g.setColor(BrainAgeCanvas.colorWhite);
            if(adImage != null)
            {
                // The image sits one font line from the top, and the text starts two font lines
                // below the image's height.
                new TextBox(GameMidlet.bannerFont, adDescription, 0, adImage.getHeight() + 2 * GameMidlet.bannerFont.getHeight(), 240, 300 - adImage.getHeight(), 1).draw(g);
            } else
            {
                // Measures the wrapped text first so it can be centred vertically: height h gives
                // top (272 - h) / 2, e.g. h = 72 gives 100. The drawn box is inset by one and a
                // half arrow widths on each side, leaving room for the arrows.
                int h = new TextBox(GameMidlet.bannerFont, adDescription, 0, GameMidlet.bannerFont.getHeight(), 240, 300, 1).getTextHeight();
                new TextBox(GameMidlet.bannerFont, adDescription, GameMidlet.smallFont.charAdvance('>') * 3 / 2, 272 - h >> 1, 240 - 3 * GameMidlet.smallFont.charAdvance('>'), 300, 1).draw(g);
            }
        }
        if(adImage != null)
            if(adDescription != null)
                g.drawImage(adImage, x, GameMidlet.bannerFont.getHeight(), 17);
            else
                g.drawImage(adImage, x, y, 3);
        // Arrows appear only when there is more than one triple: '>' is right-aligned at x 240
        // unless the last triple is shown, and '<' is left-aligned unless the first is shown.
        if(adData.length > 3)
        {
            g.setColor(0);
            if(adIndex == 0 || adIndex > 0 && adIndex < adData.length - 3)
                GameMidlet.smallFont.drawString(g, ">", 240, 122, 24);
            if(adIndex != 0)
                GameMidlet.smallFont.drawString(g, "<", 0, 122, 20);
        }
    }

    /**
     * Draws string 0xa4 centred on a blank screen, measuring it first the same way as drawAd's
     * text-only case.
     */
    public static void drawSplash(Graphics g)
    {
        g.setColor(BrainAgeCanvas.colorWhite);
        g.fillRect(0, 0, 240, 272);
        g.setColor(0);
        int h = new TextBox(GameMidlet.bannerFont, StringTable.getString(0xa4), 0, 150, 240, 300, 1).getTextHeight();
        int remaining = 272 - h >> 1;
        new TextBox(GameMidlet.bannerFont, StringTable.getString(0xa4), GameMidlet.smallFont.charAdvance('>'), remaining, 240 - 2 * GameMidlet.smallFont.charAdvance('>'), 300, 1).draw(g);
    }

    public final void previousAd()
    {
        // Steps a whole triple back, stopping at the first one, and always reloads, so a call at
        // the boundary reloads the same ad.
        if(adIndex > 0)
            adIndex -= 3;
        loadCurrentAd();
    }

    public final void nextAd()
    {
        // Steps a whole triple forward, stopping at the last one.
        if(adIndex < adData.length - 3)
            adIndex += 3;
        loadCurrentAd();
    }

    public static int getAdStatus()
    {
        return adStatus;
    }

    /**
     * Flat list of triples in the order image path, description, URL; static, so it is shared by
     * all instances.
     */
    private static String adData[];
    private Image adImage;
    private String adDescription;
    private int adIndex;
    private GameMidlet midlet;
    /**
     * Stays 0 until a banner is constructed, then becomes 1 when no entries were found or 2 when
     * some were.
     */
    private static int adStatus = 0;
}
