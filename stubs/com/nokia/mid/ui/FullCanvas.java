/*
 * Stand-in for Nokia's device API class com.nokia.mid.ui.FullCanvas, which no registry serves.
 * It is a plain MIDP Canvas that asks the host for full-screen mode; GameCanvas needs nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
