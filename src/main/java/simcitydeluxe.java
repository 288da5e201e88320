import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point: bridges the MIDlet lifecycle (startApp/pauseApp/destroyApp) to the game engine
 * and runs the main loop on its own thread, handling queued input, pause and resume events.
 */
public class simcitydeluxe extends MIDlet implements Runnable {

    /** Start time in ms for frame timing */
    private long startTime;
    /** Time when game was paused (-1 if running) */
    private long pausedAt;
    /** Pending events, each packed as a type in the top 16 bits followed by two 16-bit values */
    private long[] eventQueue;
    /** Number of events currently enqueued */
    private int eventCount;
    /** True while the game is suspended */
    private volatile boolean suspended;
    /** True until initial startup is complete */
    private boolean needsInit;
    /** True while a pause request is waiting to be handled */
    private volatile boolean pausePending;
    /** Saved sound flag across pause/resume */
    private boolean savedSoundFlag;
    /** Whether to open a URL on exit */
    public boolean openUrlOnExit;
    /** URL to open on exit */
    public String exitUrl;
    /** Time of the last resume; repaints are forced for two seconds after it */
    private long resumedAt;
    /** The game context object managing all game state */
    public static Context game;
    /** Lock shared by the game loop and event handling */
    public static Object pauseLock = new Object();
    /** True after destroyApp has been called */
    private volatile boolean destroyed;
    /** Set once the game has resumed from a pause */
    public boolean resumed;
    /** If set, startGame is called again once the canvas is shown while suspended */
    public boolean wantsRestart;
    /** The main game engine thread */
    public Thread gameThread;
    /** The game engine */
    private static GameScene3 engine;
    /** The game's main drawing canvas */
    public static GameCanvas canvas;
    /** Singleton instance of the MIDlet */
    public static simcitydeluxe instance;

    public simcitydeluxe() {
        this.startTime = System.currentTimeMillis();
        // -1 means no pause is recorded; startGame and run both test for it.
        this.pausedAt = -1L;
        this.eventQueue = new long[8];
        this.needsInit = true;
        this.resumedAt = System.currentTimeMillis();
        this.exitUrl = "";
        // Published statically so the canvas and other code can reach this MIDlet.
        instance = this;
        GameCanvas.app = this;
    }

    /**
     * Called by the MIDP to start the application.
     */
    public final void startApp() {
        this.startGame();
    }

    /**
     * Starts the game thread on first call, otherwise queues a resume event.
     */
    public final void startGame() {
        // Shifts startTime past the paused span so game time does not jump: started at 1000,
        // paused at 5000 and resumed at 8000 gives startTime 4000, so elapsed is 4000 again.
        if (this.pausedAt != -1L) {
            this.startTime += System.currentTimeMillis() - this.pausedAt;
            this.pausedAt = -1L;
        }

        // The context, engine and canvas must exist before the thread starts, because run reads
        // game.main and the canvas size straight away.
        if (this.gameThread == null && this.needsInit) {
            this.gameThread = new Thread(this);
            game = new Context();
            BackendHolder.initBackend(ArrayUtil.makeIntArray(240, 320, 24));
            engine = new GameMain();
            canvas = new GameCanvas();
            GameCanvas.fullRepaint = true;
            Display.getDisplay(this).setCurrent(canvas);
            this.gameThread.start();
        } else if (this.pausePending || this.suspended) {
            // Only a pending or completed pause queues resume event 6; a call while the game is
            // running does nothing.
            this.enqueueEvent((short)6, (short)0, (short)0);
        }

    }

    /**
     * Called by the MIDP to pause the application.
     */
    public final void pauseApp() {
        this.pauseGame();
    }

    /**
     * Records the pause time and queues a pause event.
     */
    public final void pauseGame() {
        long time = System.currentTimeMillis();
        // Repeated pauses keep the first timestamp, so the whole paused span is subtracted later.
        if (this.pausedAt == -1L) {
            this.pausedAt = time;
        }

        // Pause requests are dropped before run finishes its setup, while a pause is already
        // pending or active, and after destroy.
        if (!this.pausePending && !this.suspended && !this.needsInit && !this.destroyed) {
            this.enqueueEvent((short)5, (short)0, (short)0);
        }
    }

    /**
     * Called by the MIDP to notify the MIDlet that it should terminate now.
     * @param unconditional if true, forcefully destroy the app
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // The flag makes engine.onDestroy run once here and ends the run loop at its next check.
        if (!this.destroyed) {
            this.destroyed = true;
            engine.onDestroy();
        }

    }

    /**
     * Shuts the game down and notifies the platform that the MIDlet is destroyed.
     */
    public final void exitGame() {
        this.destroyed = true;
        engine.onDestroy();
        AudioManager.getInstance().stopAll();
        System.gc();
        if (this.openUrlOnExit) {
            // A failed platform request is ignored so that notifyDestroyed is still reached.
            try {
                this.platformRequest(this.exitUrl);
            } catch (Exception e) {
            }
        }

        this.notifyDestroyed();
    }

    /**
     * Runs the game thread
     */
    public void run() {
        canvas.painting = true;
        game.main.setSize(canvas.getWidth(), canvas.getHeight());
        // Cleared only after the first resize, so pauseGame ignores pauses until then.
        this.needsInit = false;

        while (!this.destroyed) {
            long frameStart = System.currentTimeMillis();

            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }

            synchronized (pauseLock) {
                while (this.eventCount > 0) {
                    short type;
                    int value;
                    short hi;
                    short lo;
                    // Layout: type in bits 48-63, hi in 32-47, lo in 16-31. Value joins hi and lo,
                    // so hi 1 and lo 2 read back as 0x00010002.
                    synchronized (this.eventQueue) {
                        long[] queue = this.eventQueue;
                        type = (short)(queue[0] >>> 48);
                        value = (int)((queue[0] & 0xffffffff0000L) >>> 16);
                        hi = (short)((queue[0] & 0xffff00000000L) >>> 32);
                        lo = (short)((queue[0] & 0xffff0000L) >>> 16);
                        // Removes the head by shifting the rest down. Slots at or beyond
                        // eventCount are never read.
                        if (this.eventCount > 1) {
                            for (int i = 0; i < 7; i++) {
                                queue[i] = queue[i + 1];
                            }
                        }

                        this.eventCount = this.eventCount - 1;
                    }

                    switch (type) {
                    // Types 1 and 2 carry raw key codes mapped through GameCanvas.mapKeyCode;
                    // types 3 and 4 carry codes used as they are. Types 1 and 3 skip pressKey when
                    // the key is already the held key.
                    case 1: {
                        int key = GameCanvas.mapKeyCode(value);
                        if (engine.heldKey != key) {
                            engine.pressKey(key, false);
                        }
                        break;
                    }
                    case 2: {
                        int key = GameCanvas.mapKeyCode(value);
                        engine.pressKey(key, true);
                        break;
                    }
                    case 3:
                        if (engine.heldKey != value) {
                            engine.pressKey(value, false);
                        }
                        break;
                    case 4:
                        engine.pressKey(value, true);
                        break;
                    case 5: {
                        // On pause, the held key is passed to pressKey with true, and
                        // timestamps[1] records when the scene stopped.
                        this.pausePending = false;
                        this.suspended = true;
                        GameScene3 scene = game.main;
                        if (scene.active) {
                            scene.active = false;
                            scene.invalidate();
                            scene.pressKey(scene.heldKey, true);
                        }

                        if (!scene.suspended) {
                            scene.suspended = true;
                            scene.timestamps[1] = System.currentTimeMillis();
                            scene.onPause();
                        }
                        break;
                    }
                    case 6:
                        // Resume acts only when suspended. It credits the paused span to
                        // timestamps[0] and resizes the scene if the canvas size no longer
                        // matches.
                        this.resumedAt = System.currentTimeMillis();
                        if (this.suspended) {
                            GameScene3 scene = game.main;
                            if (!scene.active) {
                                scene.active = true;
                                scene.invalidate();
                            }

                            if (scene.suspended) {
                                scene.suspended = false;
                                scene.timestamps[0] += System.currentTimeMillis() - scene.timestamps[1];
                                scene.timestamps[1] = 0L;
                                int width = canvas.getWidth();
                                int height = canvas.getHeight();
                                if (!GameScene3.matchesConfig(width, height)) {
                                    scene.setSize(width, height);
                                }
                            }

                            // Restores the mute flag that was saved when the pause was queued.
                            AudioManager.getInstance().muted = this.savedSoundFlag;
                            if (this.savedSoundFlag) {
                                AudioManager.getInstance().stopAll();
                            }

                            try {
                                Thread.sleep(1L);
                            } catch (InterruptedException e) {
                            }

                            this.suspended = false;
                            this.resumed = true;
                        }
                        break;
                    case 7:
                        GameCanvas.fullRepaint = true;
                        game.main.invalidate();
                        break;
                    case 8:
                        GameScene3.shutdown();
                        break;
                    case 12:
                        // Size events carry the width in hi and the height in lo.
                        game.main.setSize(hi, lo);
                        break;
                    default:
                        break;
                    }
                }
            }

            // While suspended, the loop only polls every 100 ms. With wantsRestart set, startGame
            // runs once the canvas is visible and queues a resume.
            if (this.suspended) {
                if (this.wantsRestart && canvas.isShown()) {
                    this.wantsRestart = false;
                    this.startGame();
                }

                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                continue;
            }

            synchronized (pauseLock) {
                GameCanvas view = canvas;
                int elapsed;
                // Game time freezes at pausedAt while a pause is recorded. The int cast wraps
                // after about 24.8 days.
                if (this.pausedAt == -1L) {
                    elapsed = (int)(System.currentTimeMillis() - this.startTime);
                } else {
                    elapsed = (int)(this.pausedAt - this.startTime);
                }

                int delta = elapsed - view.lastTime;
                GameScene3 scene = game.main;
                int held = scene.heldKey;
                int repeat = scene.repeatTime;
                // Repeats the held key every 150 ms after an initial delay
                if (held != 0) {
                    // A repeatTime of Integer.MAX_VALUE is reset to -350 without a repeat, so the
                    // first repeat needs more than 500 ms and later ones more than 150 ms. keyMap
                    // substitutes a code when its entry is nonzero.
                    if (repeat == Integer.MAX_VALUE) {
                        repeat = -350;
                    } else if ((repeat += delta) > 150) {
                        int key = held;
                        if (scene.keyMap[held] != 0) {
                            key = scene.keyMap[held];
                        }

                        scene.focus.postEvent(scene.focus, -119, key);
                        repeat = 0;
                    }
                }

                scene.repeatTime = repeat;
                scene.timeline.onTick(elapsed, delta);
                view.lastTime = elapsed;
                // Set on every tick, so the canvas repaints each frame once game.main is ready.
                GameCanvas.fullRepaint = true;
            }

            if (this.destroyed) {
                return;
            }

            // For two seconds after a resume, the scene is also invalidated each frame.
            if (frameStart - this.resumedAt < 2000L) {
                GameCanvas.fullRepaint = true;
                game.main.invalidate();
            }

            if (GameCanvas.fullRepaint && game.main.ready) {
                canvas.repaint();

                try {
                    canvas.serviceRepaints();
                } catch (Exception e) {
                }
            }

            synchronized (pauseLock) {
                Vector pending = game.pendingReaders;
                // Readers are initialised in order. The first one not yet ready stays at the head
                // and is retried next frame, holding back those behind it.
                while (!pending.isEmpty()) {
                    ObjectGraphReader reader = (ObjectGraphReader)pending.elementAt(0);
                    reader.initialize();
                    if (!reader.isReady()) {
                        break;
                    }

                    pending.removeElement(reader);
                }
            }
        }
    }

    /**
     * Requests a repaint of the game canvas.
     */
    public final void requestRedraw(short code) {
        // The code argument is not used; every call queues the same repaint event 7.
        this.enqueueEvent((short)7, (short)0, (short)0);
    }

    /**
     * Enqueues an event with a value, splitting into two shorts before calling
     * @param type the event type
     * @param value the event data
     */
    public final void postEventWithValue(short type, int value) {
        // Splits value into its high and low 16 bits; run joins them back into one int.
        this.enqueueEvent(type, (short)(value >> 16), (short)value);
    }

    /**
     * Enqueues a size event.
     * @param width the width
     * @param height the height
     */
    public final void postSize(short width, short height) {
        this.enqueueEvent((short)12, width, height);
    }

    /**
     * Enqueues an event.
     * @param type the event type
     * @param hi the event data hi
     * @param lo the event data lo
     */
    private void enqueueEvent(short type, short hi, short lo) {
        // During a pause, only resume events get through. A pause mutes audio, keeping the
        // previous flag, and empties the queue, so pending input is dropped.
        if (!this.pausePending && !this.suspended || type == 6) {
            switch(type) {
            case 5:
                this.pausePending = true;
                this.savedSoundFlag = AudioManager.getInstance().muted;
                AudioManager.getInstance().muted = true;
                AudioManager.getInstance().stopAll();
                if (game.loadingScreen == null) {
                    game.loadingScreen = new PlaceholderStub();
                }

                synchronized(this.eventQueue) {
                    this.eventCount = 0;
                    break;
                }
            case 6:
                AudioManager.getInstance().muted = false;
                break;
            default:
                break;
            }

            boolean accept = true;
            synchronized(this.eventQueue) {
                switch(type) {
                // The limits keep room in the 8 slots: type 1 needs fewer than 5 queued, most
                // types fewer than 6, and pause and resume fewer than 8.
                case 1:
                    if (this.eventCount >= 5) {
                        accept = false;
                    }
                    break;
                case 5:
                case 6:
                    if (this.eventCount >= 8) {
                        accept = false;
                    }
                    break;
                default:
                    if (this.eventCount >= 6) {
                        accept = false;
                    }
                }

                if (accept) {
                    // The masks stop a negative hi or lo from sign-extending into other fields: lo
                    // = -1 becomes exactly 0xffff0000.
                    this.eventQueue[this.eventCount++] = (long)type << 48 | (long)hi << 32 & 0xffff00000000L | (long)lo << 16 & 0xffff0000L;
                }

            }
        }
    }
}
