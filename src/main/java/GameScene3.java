import javax.microedition.midlet.MIDlet;

public class GameScene3 extends SceneNode {

    public long[] timestamps    =   null;
    public boolean ready;

    public boolean active          =   true;
    public boolean enabled = true;

    private boolean finished;

    // key remappings, indexed by key code
    public short[] keyMap               =   new short[31];
    public int selected       =   0;  // default: no key
    private boolean busy        =   true;


    public int timeout;

    public ChildGroup counter;
    public Listener handler;
    /** The focused node: keys are posted to it */
    public Element root;
    public boolean suspended;
    /** Set when a node changed since the last paint */
    public boolean dirty;


    public byte mode = 0;




    public void onUpdate() {
    }

    public GameScene3() {
        super();

        counter = new ChildGroup();

        simcitydeluxe.game.main =   this;

        // root node
        root        =   this;

        // apply the backend bounds
        short[] bounds              =   BackendHolder.backend.screenSize;
        setBounds( bounds[0], bounds[1], bounds[2], bounds[3] );

        // init timestamp array
        timestamps      =   new long[2];
        timestamps[0] = System.currentTimeMillis();
        timestamps[1] = 0;
    }



    public static void relinkNodes(Element j, Element inserted, int i ) {
        if ( j == inserted )
            return;

        // remaining steps for the recursive call
        int steps = i;
        Element parent    =   null;
        if ( i <= 0 ) {
            // detach and move up from the first node
            j.setAttached(false);
            j = j.parent;
            steps = i + 1;

            if ( j == inserted )
                inserted.setAttached(true);
        }

        if ( i >= 0 ) {
            // move up from the second node, attaching it on return
            parent               =   inserted;
            inserted = inserted.parent;
            --steps;
        }

        relinkNodes( j, inserted, steps );

        // attach on return
        if ( parent != null )
            parent.setAttached(true);
    }

    public void onStop() {
    }









    public void onStart() {


    }

    public void onPause() {
    }

    /** Repaints the whole screen next frame. */
    public final void reload() {
        invalidate();
    }

    /** Clears the region to repaint (the canvas has taken it for this frame), then paints the tree. */
    public final void render( Graphics2 g ) {
        short[] region   =   g.clip;
        region[2] = 0;
        region[3] = 0;
        draw( g );
    }




    public static ShortString readAppProperty( ShortString key ) {
        // return string value of the key
        TextHolder holder = new TextHolder2();
        String attribute = ValueTracker.decodeString( key );

        // get app property from MIDlet attributes
        String value = null;
        try { value = ( (MIDlet)( simcitydeluxe.instance ) ).getAppProperty( attribute ); }
        catch ( Exception ex ) { }

        // return null string if there is no such attribute
        holder.buffer.concat( ValueTracker.encodeString( ( null != value ) ? value : "NULL" ) );
        return holder.buffer;
    }



    public static boolean matchesConfig( int width, int height ) {
        int[] viewport   =   ArrayUtil.copyIntArray( BackendHolder.backend.viewport );
        boolean match     =   ( viewport[0] == width ) && ( viewport[1] == height );
        return match;
    }

    public final void setSize( int width, int height ) {
        // current viewport metrics for comparison
        int[] viewport   =   BackendHolder.backend.viewport;
        if ( ( width != viewport[0] ) || ( height != viewport[1] ) ) {
            // resize viewport if dimensions are different from cached ones
            int[] dims      =   ArrayUtil.makeIntArray( width, height, viewport[2] );
            int[] current    =   ArrayUtil.copyIntArray( viewport );
            current[0] = width;
            current[1] = height;

            // resize renderer to new dimensions and notify all layers
            BackendHolder.initBackend( dims );
            resize( (short) width, (short) height );
            simcitydeluxe.canvas.renderer   =   (ClipRenderer)( BackendHolder.backend );

            // issue callback for screen change
            if ( !ready )
                onStop();
        }
    }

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

        int current       =   selected;
        Element oldRoot      =   root;

        // execute event for key released
        if ( released ) {
            // if same key was pressed, release it
            if ( current == key ) {
                selected               =   0;
                root.postEvent( root, -121, mapped );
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
                pressKey( current, true );

                // press the new key unless still busy
                if ( !busy )
                    pressKey( key, false );

                return;
            }

            // execute event immediately, if no previous key was held down
            else {
                // set key as pressed prior to event trigger in case it triggers another press event
                selected               =   key;

                // disable timer
                timeout =   Integer.MAX_VALUE;

                // execute event
                root.postEvent( root, -120, mapped );

                // follow-up event while the root is unchanged
                if ( root == oldRoot )
                    root.postEvent( root, -119, mapped );
            }
        }
    }

    public static void shutdown() {
        // prevent multiple shutdown attempts
        GameScene3 me   =   (GameScene3)( simcitydeluxe.game.main );
        if ( !me.finished ) {
            // dispatch destroy event to the active handler
            if ( null != me.handler ) {
                me.handler.postEvent( me.handler, -115, -1 );
            }

            me.finished  =   true;
        }

        // exit MIDP app
        simcitydeluxe.instance.exitGame();
    }
    public final void setCommand( int key, int navkey ) {
        mapKey( key, navkey );
    }

    public final void mapKey( int key, int navkey ) {
        // clear the held key before defining a new mapping
        selected = 0;

        // replace mapping for this key
        keyMap[ key ]   =   (short) navkey;
    }
}
