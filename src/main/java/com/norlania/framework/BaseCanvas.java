/*
 * GameCanvas base that keeps key events flowing and goes full screen on creation.
 */
package com.norlania.framework;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class BaseCanvas
    extends GameCanvas
{

    protected BaseCanvas()
    {
        super(false);
        setFullScreenMode(true);
    }
}
