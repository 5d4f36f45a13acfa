/*
 * Stand-in for the JarBull game framework's BaseCanvas (the framework itself can't be had): only
 * what this game calls.
 */
package com.jarbull.jbf;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas with key events on; {@link #active} is true while the screen is in use.
 */
public abstract class BaseCanvas extends GameCanvas {

    public boolean active = true;

    protected BaseCanvas() {
        super(false);
    }
}
