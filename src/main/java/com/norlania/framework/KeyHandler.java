/*
 * Receives key presses and repeats, with their game action, from the canvas.
 */
package com.norlania.framework;

public interface KeyHandler
{

    public abstract void keyPressed(int keyCode, int gameAction);

    public abstract void keyRepeated(int keyCode, int gameAction);
}
