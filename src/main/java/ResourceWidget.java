/**
 * Widget backed by a cached resource entry and attached to a host scene node.
 */
public class ResourceWidget extends ForwardingWidget {
    private int resourceId;
    public SceneNode host;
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

    public void onUpdate() {
        // Does nothing
    }

    public void attach(SceneNode targetHost) {
        setActive(false);
        host.setParent(this);
        setParent(targetHost);
        updateBounds();
    }

    /** Loads the resource entry. */
    public void create() {
        handle = ImageCache.getEntry(resourceId);
    }

    public final void setActive(boolean active) {
        setVisible(active);
    }

    public final void setClip(short x, short y, short width, short height) {
        setBounds(x, y, width, height);
    }

    public final boolean isAnimating() {
        return isReady();
    }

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

    public boolean handleInput(Element source, int key, int action) {
        return super.handleInput(source, key, action);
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
        setSize(host.width, host.height);
        setClip((short) 0, (short) 0, BackendHolder.backend.screenSize[2], BackendHolder.backend.screenSize[3]);
    }

    public Element getHost() {
        return host;
    }
}
