import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that passes platform events to the app and draws the current game frame.
 * Visibility changes pause or start the game, and size changes and key presses or releases are
 * posted as events, with 1 for pressed and 2 for released. paint renders through the shared
 * backend under the app's pause lock, clipped to the backend's dirty region. mapKeyCode turns
 * device key codes into the game's own key numbers.
 */
public final class GameCanvas extends FullCanvas {
    public static simcitydeluxe app;

    public boolean painting = false;
    private short clipX;
    private short clipY;
    private short clipW;
    private short clipH;
    public ClipRenderer renderer = (ClipRenderer) BackendHolder.backend;
    public static boolean fullRepaint = true;
    public int lastTime;

    public final void hideNotify() {
        app.pauseGame();
        app.wantsRestart = true;
    }

    public final void showNotify() {
        app.startGame();
        app.requestRedraw((short) 7);
    }

    public final void sizeChanged(int w, int h) {
        app.postSize((short) w, (short) h);
    }

    public final void keyPressed(int code) {
        app.postEventWithValue((short) 1, code);
    }

    public final void keyReleased(int code) {
        app.postEventWithValue((short) 2, code);
    }

    public final void paint(Graphics g) {
        // Nothing is drawn until painting is switched on elsewhere; paint requests before that are
        // dropped.
        if (!this.painting) {
            return;
        }
        // A canvas size that no longer matches the configuration is posted as a size event before
        // drawing.
        if (!GameScene3.matchesConfig(super.getWidth(), super.getHeight())) {
            app.postSize((short) super.getWidth(), (short) super.getHeight());
        }
        // Holding the lock keeps code that synchronizes on the same lock from running during the
        // draw.
        synchronized (simcitydeluxe.pauseLock) {
            // The dirty region is read as x, y, width and height and becomes the renderer's clip,
            // and the renderer draws into this call's Graphics.
            short[] clip = BackendHolder.backend.dirtyRegion;
            this.clipX = clip[0];
            this.clipY = clip[1];
            this.clipW = clip[2];
            this.clipH = clip[3];
            this.renderer.setClipRect(this.clipX, this.clipY, this.clipW, this.clipH);
            this.renderer.graphics = g;
            Graphics2 backend = BackendHolder.backend;
            // Each paint with pending above zero uses up one count and makes one fill call, so
            // pending = 2 covers the next two paints.
            if (backend.pending > 0) {
                backend.pending--;
                backend.fill(StatsTracker.makeZeroVector());
            }
            simcitydeluxe.game.main.render(backend);
            simcitydeluxe.game.main.dirty = false;
        }
        // fullRepaint ends up true only after a paint during which the app had resumed, and that
        // paint also invalidates the game.
        fullRepaint = false;
        if (app.resumed) {
            fullRepaint = true;
            simcitydeluxe.game.main.invalidate();
            app.resumed = false;
        }
    }

    /**
     * Arrow codes -1 to -4 become 1 to 4; -5 becomes 7, -6 13, -7 14, -8 9, pound 15, star 16, and
     * digit keys 17 to 26: KEY_NUM5 (53) gives 53 - 48 + 17 = 22.
     */
    public static int mapKeyCode(int keyCode) {
        if (keyCode == -1) {
            return 1;
        }
        if (keyCode == -2) {
            return 2;
        }
        if (keyCode == -3) {
            return 3;
        }
        if (keyCode == -4) {
            return 4;
        }
        if (keyCode == -8) {
            return 9;
        }
        if (keyCode == 99999) {
            return 10;
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 16;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 15;
        }
        if (keyCode == -5) {
            return 7;
        }
        if (keyCode == -6) {
            return 13;
        }
        if (keyCode == -7) {
            return 14;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return (keyCode - Canvas.KEY_NUM0) + 17;
        }
        switch (keyCode) {
            case 0:
                return 0;
            case Canvas.KEY_POUND:
                return 15;
            case Canvas.KEY_STAR:
                return 16;
            default:
                int mapped = 0;
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    return (keyCode - Canvas.KEY_NUM0) + 17;
                }
                switch (keyCode) {
                    case 8:
                        return 10;
                    case Canvas.KEY_POUND:
                        return 15;
                    case Canvas.KEY_STAR:
                        mapped = 16;
                        break;
                }
                if (mapped != 0) {
                    return mapped;
                }
                // Any other code goes through the canvas's game-action mapping; an unmapped action
                // or an exception there yields 0.
                try {
                    switch (simcitydeluxe.canvas.getGameAction(keyCode)) {
                        case Canvas.UP:
                            mapped = 1;
                            break;
                        case Canvas.LEFT:
                            mapped = 3;
                            break;
                        case Canvas.RIGHT:
                            mapped = 4;
                            break;
                        case Canvas.DOWN:
                            mapped = 2;
                            break;
                        case Canvas.FIRE:
                            mapped = 7;
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                }
                return mapped;
        }
    }
}
