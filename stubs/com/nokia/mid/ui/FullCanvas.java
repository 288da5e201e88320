// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas: a MIDP Canvas in full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands stay addable here, unlike Nokia's FullCanvas, whose addCommand throws.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
