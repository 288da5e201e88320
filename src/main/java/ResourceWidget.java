/**
 * Widget backed by a cached resource entry and attached to a host scene node.
 */
public class ResourceWidget extends ForwardingWidget {
    private int resourceId;
    public SceneNode host;
    /**
     * Cache entry for resourceId; it is null until create() (or acquire()) runs and again after
     * detach() releases it, which is why isReady() checks for null before asking whether it is
     * loaded.
     */
    public ChannelState handle;

    public ResourceWidget(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Acquires the resource entry from the cache.
     */
    public void acquire() {
        this.create();
    }

    public boolean isReady() {
        return handle != null && handle.isLoaded();
    }

    public void onLoaded() {
        // Does nothing
    }

    /**
     * host must already be set, because both this method and updateBounds() dereference it; the
     * widget is hidden, the host becomes its child, and only then does the widget join targetHost
     * and take its size.
     */
    public void attach(SceneNode targetHost) {
        setVisible(false);
        host.setParent(this);
        setParent(targetHost);
        updateBounds();
    }

    /** Loads the resource entry. */
    public void create() {
        handle = ImageCache.getEntry(resourceId);
    }

    /**
     * Undoes attach() and returns the entry to ImageCache; the null checks let a second call, or a
     * call before attach(), pass without effect.
     */
    public void detach() {
        if (host != null) {
            host.setParent(null);
            host = null;
        }
        setParent(null);
        if (handle != null) {
            ImageCache.release(handle);
            handle = null;
        }
    }

    public boolean handleInput(Element source, int event, int value) {
        return super.handleInput(source, event, value);
    }

    public final void onSizeChanged(int width, int height) {
        // Does nothing
    }

    public void onStart() {
    }

    public boolean canClose() {
        return true;
    }

    public void onPause() {
    }

    public boolean isEnabled() {
        return true;
    }

    public final void refreshView() {
        getHost().refreshView();
    }

    public void updateBounds() {
        // Size follows the host, while the bounds start at 0,0 and take elements 2 and 3 of the
        // backend's screenSize.
        setSize(host.width, host.height);
        setBounds((short) 0, (short) 0, BackendHolder.backend.screenSize[2], BackendHolder.backend.screenSize[3]);
    }

    public Element getHost() {
        return host;
    }
}
