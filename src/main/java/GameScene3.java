/**
 * Root scene. Keys are posted to focus, and key remaps come from keyMap, which has 31 entries.
 */
public class GameScene3 extends SceneNode {

    public long[] timestamps    =   null;
    public boolean ready;

    public boolean active          =   true;
    public boolean enabled = true;

    private boolean finished;

    // key remappings, indexed by key code
    public short[] keyMap               =   new short[31];
    public int heldKey       =   0;  // default: no key
    /**
     * While set, a release of a key other than the held one releases the held key, and a second
     * press is dropped.
     */
    private boolean busy        =   true;


    public int repeatTime;

    public ChildGroup timeline;
    public Listener handler;
    /** The focused node: keys are posted to it */
    public Element focus;
    public boolean suspended;
    /** Set when a node changed since the last paint */
    public boolean dirty;


    public byte mode = 0;




    public void onUpdate() {
    }

    public GameScene3() {
        super();

        // timeline exists before the scene is published as main, because timers reach it through
        // that field.
        timeline = new ChildGroup();

        simcitydeluxe.game.main =   this;

        // the engine takes the keys until a node takes the focus
        focus        =   this;

        // apply the backend bounds
        short[] bounds              =   BackendHolder.backend.screenSize;
        setBounds( bounds[0], bounds[1], bounds[2], bounds[3] );

        // init timestamp array
        timestamps      =   new long[2];
        // Creation time in milliseconds; the second slot starts at zero.
        timestamps[0] = System.currentTimeMillis();
        timestamps[1] = 0;
    }



    /**
     * depthDiff is the depth of to minus the depth of from. Each call moves the deeper side up, or
     * both when equal, until they meet at a shared ancestor, which both must have. Nodes on the
     * old path are unfocused going up; nodes on the new path are focused on return, top down.
     */
    public static void moveFocus(Element from, Element to, int depthDiff ) {
        if ( from == to )
            return;

        // remaining steps for the recursive call
        int steps = depthDiff;
        Element parent    =   null;
        if ( depthDiff <= 0 ) {
            // the old node loses the focus; move up from it
            from.setFocused(false);
            from = from.parent;
            steps = depthDiff + 1;

            // to is an ancestor of the old node, so it keeps the focus.
            if ( from == to )
                to.setFocused(true);
        }

        if ( depthDiff >= 0 ) {
            // move up from the new node, focusing it on return
            parent               =   to;
            to = to.parent;
            --steps;
        }

        moveFocus( from, to, steps );

        // focus on return
        if ( parent != null )
            parent.setFocused(true);
    }

    public void onScreenChanged() {
    }









    public void onDestroy() {


    }

    public void onPause() {
    }

    /** Clears the region to repaint (the canvas has taken it for this frame), then paints the tree. */
    public final void render( Graphics2 g ) {
        short[] region   =   g.dirtyRegion;
        region[2] = 0;
        region[3] = 0;
        draw( g );
    }




    /**
     * A missing attribute or a failing lookup gives the text NULL, never a null value.
     */
    public static ShortString readAppProperty( ShortString key ) {
        // return string value of the key
        TextHolder holder = new TextHolder2();
        String attribute = ValueTracker.decodeString( key );

        // get app property from MIDlet attributes
        String value = null;
        try { value = simcitydeluxe.instance.getAppProperty( attribute ); }
        catch ( Exception ex ) { }

        // return null string if there is no such attribute
        holder.buffer.concat( ValueTracker.encodeString( ( null != value ) ? value : "NULL" ) );
        return holder.buffer;
    }



    public static boolean matchesConfig( int width, int height ) {
        int[] viewport   =   BackendHolder.backend.viewport;
        return ( viewport[0] == width ) && ( viewport[1] == height );
    }

    public final void setSize( int width, int height ) {
        // current viewport metrics for comparison
        int[] viewport   =   BackendHolder.backend.viewport;
        // Only a real size change rebuilds the backend. The third viewport entry carries over.
        if ( ( width != viewport[0] ) || ( height != viewport[1] ) ) {
            // resize viewport if dimensions are different from cached ones
            int[] dims      =   ArrayUtil.makeIntArray( width, height, viewport[2] );

            // resize renderer to new dimensions and notify all layers
            BackendHolder.initBackend( dims );
            setSize( (short) width, (short) height );
            // Reads the backend in place after initBackend.
            simcitydeluxe.canvas.renderer   =   (ClipRenderer)( BackendHolder.backend );

            // issue callback for screen change
            if ( !ready )
                onScreenChanged();
        }
    }

    /**
     * Key 0 is ignored. Keys 11 and 12 change the volume by 51 on press and never reach focus.
     * Other keys post -120 and -119 on press and -121 on release, carrying the remapped code; keys
     * must be below 31.
     */
    public final void pressKey( int key, boolean released ) {

        // handle volume change event first
        switch ( key ) {
            // do not handle non-existing keys
            case 0: return;
            // change volume
            case 11: {
                if ( !released )
                    simcitydeluxe.game.audioManager.setVolume( (short)( simcitydeluxe.game.audioManager.volume + 51 ) );
            }
            return;
            case 12: {
                if ( !released )
                    simcitydeluxe.game.audioManager.setVolume( (short)( simcitydeluxe.game.audioManager.volume - 51 ) );
            }
            return;
        }

        // remap keys if necessary; the held key keeps its original code
        int mapped =   ( 0 != keyMap[ key ] ) ? keyMap[ key ] : key;

        int current       =   heldKey;
        Element oldRoot      =   focus;

        // execute event for key released
        if ( released ) {
            // if same key was pressed, release it
            if ( current == key ) {
                heldKey               =   0;
                focus.postEvent( focus, -121, mapped );
                return;
            }

            // otherwise release the held key
            if ( busy )
                pressKey( current, true );
        }

        // execute event for key pressed
        else {
            // if a different key was pressed, release previous one first
            if ( 0 != current ) {
                // The earlier key is always released first; the new one is pressed only when not
                // busy.
                pressKey( current, true );

                // press the new key unless still busy
                if ( !busy )
                    pressKey( key, false );

                return;
            }

            // execute event immediately, if no previous key was held down
            else {
                // set key as pressed prior to event trigger in case it triggers another press event
                heldKey               =   key;

                // disable timer
                repeatTime =   Integer.MAX_VALUE;

                // execute event
                focus.postEvent( focus, -120, mapped );

                // follow-up event while the root is unchanged
                if ( focus == oldRoot )
                    focus.postEvent( focus, -119, mapped );
            }
        }
    }

    /**
     * The handler gets -115 at most once, but every call exits the game.
     */
    public static void shutdown() {
        // prevent multiple shutdown attempts
        GameScene3 engine   =   simcitydeluxe.game.main;
        if ( !engine.finished ) {
            // dispatch destroy event to the active handler
            if ( null != engine.handler ) {
                engine.handler.postEvent( engine.handler, -115, -1 );
            }

            engine.finished  =   true;
        }

        // exit MIDP app
        simcitydeluxe.instance.exitGame();
    }

    /**
     * A navkey of 0 removes the remap, since pressKey treats 0 as unmapped. Key must be below 31.
     */
    public final void mapKey( int key, int navkey ) {
        // clear the held key before defining a new mapping
        heldKey = 0;

        // replace mapping for this key
        keyMap[ key ]   =   (short) navkey;
    }
}
