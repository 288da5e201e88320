import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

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

    public final int getCanvasWidth() {
        return super.getWidth();
    }

    public final int getCanvasHeight() {
        return super.getHeight();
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
        if (!this.painting) {
            return;
        }
        if (!GameScene3.matchesConfig(super.getWidth(), super.getHeight())) {
            app.postSize((short) super.getWidth(), (short) super.getHeight());
        }
        Object object = simcitydeluxe.pauseLock;
        synchronized (object) {
            short[] clip = BackendHolder.backend.clip;
            this.clipX = clip[0];
            this.clipY = clip[1];
            this.clipW = clip[2];
            this.clipH = clip[3];
            this.renderer.setClipRect(this.clipX, this.clipY, this.clipW, this.clipH);
            this.renderer.graphics = g;
            Graphics2 be2 = BackendHolder.backend;
            if (be2.pending > 0) {
                be2.pending--;
                be2.fill(StatsTracker.makeZeroVector());
            }
            simcitydeluxe.game.main.render(be2);
            simcitydeluxe.game.main.dirty = false;
        }
        fullRepaint = false;
        if (app.resumed) {
            fullRepaint = true;
            simcitydeluxe.game.main.reload();
            app.resumed = false;
        }
    }

    public static int mapKeyCode(int j) {
        if (j == -1) {
            return 1;
        }
        if (j == -2) {
            return 2;
        }
        if (j == -3) {
            return 3;
        }
        if (j == -4) {
            return 4;
        }
        if (j == -8) {
            return 9;
        }
        if (j == 99999) {
            return 10;
        }
        if (j == 42) {
            return 16;
        }
        if (j == 35) {
            return 15;
        }
        if (j == -5) {
            return 7;
        }
        if (j == -6) {
            return 13;
        }
        if (j == -7) {
            return 14;
        }
        if (j == 99999) {
            return 0;
        }
        if (j == 99999) {
            return 0;
        }
        if (j == 99999) {
            return 0;
        }
        if (j == 99999) {
            return 0;
        }
        if (j == 99999) {
            return 0;
        }
        if (j == 99999) {
            return 0;
        }
        if (j >= 48 && j <= 57) {
            return (j - 48) + 17;
        }
        switch (j) {
            case 0:
                return 0;
            case 35:
                return 15;
            case 42:
                return 16;
            default:
                int mapped = 0;
                if (j >= 48 && j <= 57) {
                    return (j - 48) + 17;
                }
                switch (j) {
                    case 8:
                        return 10;
                    case 35:
                        return 15;
                    case 42:
                        mapped = 16;
                        break;
                }
                if (mapped != 0) {
                    return mapped;
                }
                try {
                    Canvas canvas = (Canvas) simcitydeluxe.canvas;
                    switch (canvas.getGameAction(j)) {
                        case 1:
                            mapped = 1;
                            break;
                        case 2:
                            mapped = 3;
                            break;
                        case 5:
                            mapped = 4;
                            break;
                        case 6:
                            mapped = 2;
                            break;
                        case 8:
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
