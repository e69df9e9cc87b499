/*
 * The single displayed canvas, forwarding painting and keys to whichever GameScreen the game loop
 * has installed. Paints are skipped while the game thread is ticking, and keys are dropped when no
 * screen is set, while a level loads or while the screen's state code is -1. While paused, a key
 * press or release requests a resume instead of reaching the screen, and hiding the canvas pauses
 * the game.
 */
package com.norlania.framework;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.BrainAgeCanvas;

public final class MainCanvas
    extends BaseCanvas
    implements CommandListener

{

    public final void commandAction(Command command, Displayable displayable)
    {
    }

    public final void setScreen(GameScreen s)
    {
        screen = s;
    }

    public final GameScreen getScreen()
    {
        return screen;
    }

    public final void paint(Graphics g)
    {
    	// Skips the frame while onTick runs; painting tells the game loop not to tick meanwhile.
    	if (GameMidlet.rendering)
    		return;
    	GameMidlet.painting = true;
        if(screen == null)
        	return;
    	
    	if (screen.stateCode == -1)
        	return;
    	// The shared background is invalidated before each screen paint.
    	BrainAgeCanvas.invalidateBackground();
        screen.paint(g);
        GameMidlet.painting = false;
    }

    public final void keyPressed(int keyCode)
    {
        if (screen == null)
        	return;
    	if(GameMidlet.paused)
        {
            GameMidlet.resumeRequested = true;
            // Drops the cached pause text so it is rebuilt on the next pause.
            GameScreen.pauseBar = null;
            return;
        }
    	
        int gameAction = 0;
        try {
            // Key codes -21 and -22 are not passed to getGameAction and get action 0, as does any
            // Throwable from the lookup.
            if (keyCode!=-21 && keyCode!=-22)
            	gameAction = getGameAction(keyCode);
        } catch (Throwable t) {
            gameAction = 0;
        }
        if (screen.keyHandler != null && screen.stateCode != -1 && !GameMidlet.loadingLevel)
            screen.keyHandler.keyPressed(keyCode, gameAction);
    }

    public final void keyReleased(int keyCode)
    {
    	if (screen == null)
        	return;
        if(GameMidlet.paused)
        {
            GameMidlet.resumeRequested = true;
            return;
        }
    	try {
	        if (keyCode!=-21 && keyCode!=-22)
	        	getGameAction(keyCode);
    	} catch (Throwable t) {}
    }

    public final void keyRepeated(int keyCode)
    {
    	if (screen == null)
        	return;
    	// Same gating as keyPressed, but a repeat while paused does not request a resume.
    	if (screen.keyHandler != null && screen.stateCode != -1 && !GameMidlet.loadingLevel)
    		screen.keyHandler.keyRepeated(keyCode, getGameAction(keyCode));
    }

    protected final void hideNotify()
    {
    	if (screen == null)
        	return;
    	// Losing visibility pauses the game unless a quit is already under way.
    	if (!GameMidlet.quitRequested)
    	GameScreen.midlet.pauseGame();
    }
    public static boolean sizeDirty = false;
    private static boolean keysLocked;
    public static String errorLog="";
    protected final void sizeChanged(int width, int height)  {
        sizeDirty = false;
    }

    private GameScreen screen;

}
