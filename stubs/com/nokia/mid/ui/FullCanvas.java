/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It is not the vendor's
 * class: only what GameCanvas uses, a Canvas that takes the whole screen, with no soft-key
 * area left to the platform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
