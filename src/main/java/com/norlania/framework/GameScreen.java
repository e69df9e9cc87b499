/*
 * Base class for game screens: the game loop creates one per level and calls onEnter, then onTick
 * on each pass, then onExit when leaving, while the canvas forwards paint and key events. Its
 * paint draws the overlays shared by all screens (dialog panel, pause band and soft-key hints),
 * and static fields hold state shared across screens, such as play mode, hint ids and the midlet.
 */
package com.norlania.framework;

import javax.microedition.lcdui.Graphics;

import unnamed.BrainAgeCanvas;

public class GameScreen
    extends BaseCanvas
    implements KeyHandler

{

    protected GameScreen(boolean lock)
    {
    }

    protected GameScreen()
    {
    }

    public static void setPlayMode(int mode)
    {
        playMode = mode;
    }

    public void setStateCode(int value)
    {
        stateCode = value;
    }

    public static void setMidlet(GameMidlet instance)
    {
        midlet = instance;
    }

    public void onEnter()
    {
    }

    public void onTick()
    {
    }

    public void onExit()
    {
    }

    public void keyPressed(int keyCode, int gameAction)
    {
    }

    public void keyRepeated(int keyCode, int gameAction)
    {
    }

    protected final void setKeyHandler(KeyHandler handler)
    {
        keyHandler = handler;
    }

    public void clearScreen(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
    }

    public static void setHintIds(int left, int right)
    {
        hintIds[0] = left;
        hintIds[1] = right;
    }

    public void paint(Graphics g)
    {
    	// The first four paint calls on each screen instance draw nothing; drawing starts with the
    	// fifth.
    	paintCount++;
    	if (paintCount < 5)
    		return;
        clearScreen(g);
        // The dialog panel and text come from static fields of the game canvas and are drawn over
        // the cleared screen.
        if (BrainAgeCanvas.dialogActive)
        {
            BrainAgeCanvas.drawPanel(g, BrainAgeCanvas.dialogX, BrainAgeCanvas.dialogY, BrainAgeCanvas.dialogWidth, BrainAgeCanvas.dialogHeight, BrainAgeCanvas.dialogArrowX);
            BrainAgeCanvas.dialog.draw(g, BrainAgeCanvas.dialogWrapped);
        }
        if (GameMidlet.paused)
        {
            int ch = GameMidlet.hudFont.getHeight();
            g.setColor(0xa7cb76);
            // The pause band is centred on y 150: the outer fill is four font lines plus 12 pixels
            // tall, the inner one four lines, leaving a 6-pixel border; with a 10-pixel font they
            // span 124 to 176 and 130 to 170.
            g.fillRect(0, 150 - (ch << 1) - 6, 240, (ch << 2) + 12);
            g.setColor(0xfbf9f1);
            g.fillRect(0, 150 - (ch << 1), 240, ch << 2);
            // Built once and cached; the canvas nulls it on the key press that resumes, so it is
            // rebuilt on the next pause.
            if (pauseBar == null)
                pauseBar = new TextBox(GameMidlet.hudFont, StringTable.getString(0x74), 5, 150 - (ch << 1) - 6, 235, (ch << 2) + 12, 3);
            pauseBar.draw(g);
        }
        if(font != null)
        {
        	// A hint id of -1 is not drawn; the hints sit at y 286, half a small-font height in
        	// from each edge, anchored left and right and centred vertically.
        	if(hintIds[0] != -1) {
        		font.drawString(g, StringTable.getString(hintIds[0]), GameMidlet.smallFont.getHeight() >> 1, 286, 6);
        	}
            
            if(hintIds[1] != -1) {
            	font.drawString(g, StringTable.getString(hintIds[1]), 240 - (GameMidlet.smallFont.getHeight() >> 1), 286, 10);            	
            }
        }
    }

    public void onEvent(int eventId, int arg1, int arg2)
    {
    }

    public final void setFont(BitmapFont bf)
    {
        font = bf;
    }

    protected void showNotify()
    {
    }

	/**
	 * Counted per instance, so each new screen skips its own first frames.
	 */
	private int paintCount;

    static int getCurrentMode()
    {
        return currentMode;
    }

    protected static void setCurrentMode(int mode)
    {
        currentMode = mode;
    }

    public int stateCode = 0;

    public static int playMode = 0;

    private BitmapFont font;

    /**
     * Starts at 1; the game loop skips repainting while it is 3.
     */
    private static int currentMode = 1;

    /**
     * String ids for the left and right soft-key hints; -1 means no hint.
     */
    public static int hintIds[] = {
        -1, -1
    };

    /**
     * Receives key events from the canvas; loadScreen points it at the screen itself, and the game
     * loop clears it before a switch.
     */
    public KeyHandler keyHandler;

    public static TextBox pauseBar = null;

    private static TextBox avcActionBar = null;

    private static String timeStrings[];

    public static GameMidlet midlet;

    private static int currScoreCat;

    private static int timeBarLevelIndex;

    private static int prevLevelIndex;

    private static boolean chocoClockFired;

	
}
