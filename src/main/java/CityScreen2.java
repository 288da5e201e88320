/**
 * City screen that moves a build cursor over the map, keeps a mini-map in step with it and tracks
 * the unfinished building under the cursor. Its lifecycle runs init, bind, then refreshButtons,
 * and release detaches what they attached. Key events go first to the input layer list, then to
 * the mini-map and cursor handling, and only then to the base screen. A dirty flag set by cursor
 * moves makes the next onFrame look up the building under the cursor again.
 */
public final class CityScreen2 extends ScreenBase {
    private CityStartState cityStart;
    private CityView view;
    private LayerList input;
    private boolean dirty;
    private ShortString[] cache = null;
    private ChannelState archive;
    private CityBuilding selected;
    private MiniMap miniMap;

    public CityScreen2() {
        super(42, 1572912);
        this.cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        this.view = new CityView();
        this.input = new LayerList();
        this.cache = new ShortString[5];
        this.flags |= 4;
        this.miniMap = new MiniMap(this, this.view.selection);
    }

    public final boolean onKeyReleased(int code) {
        // A key taken by an input layer skips all cursor handling, including the selection's key
        // release.
        if (this.input.keyReleased(code)) {
            return true;
        }
        this.view.selection.releaseKey();
        BuildTool tool = BuildTool.current();
        boolean shouldSync = false;
        // Only direction keys 1 to 4 resync the mini-map, and only while the current tool hides
        // the cursor.
        if (tool.isCursorHidden()) {
            switch (code) {
                case 3:
                case 4:
                    shouldSync = true;
                    break;
                case 1:
                case 2:
                    shouldSync = true;
                    break;
            }
        }
        if (shouldSync) {
            this.miniMap.sync();
        }
        return super.onKeyReleased(code);
    }

    public final boolean onKeyPressed(int code) {
        if (this.input.keyPressed(code)) {
            return true;
        }
        // When the mini-map takes the key the view recentres, yet the key still reaches the switch
        // below.
        if (this.miniMap.keyPressed(code)) {
            this.view.centerView(false, true);
        }
        boolean handled = false;
        BuildTool selection = this.view.selection;
        switch (code) {
            case 5:
            case 17:
                // The terrain cursor is moved onto the selection before command -73 runs.
                this.cityStart.terrain.cursor.moveTo(selection.cursorX, selection.cursorY);
                onCommand(-73);
                handled = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Marking the screen dirty makes the next onFrame look up the building at the new
                // cursor cell.
                selection.move(BuildTool.directionFor(code));
                this.view.centerView(false, false);
                this.dirty = true;
                this.miniMap.sync();
                handled = true;
                break;
        }
        return handled || super.onKeyPressed(code);
    }

    public final void init() {
        super.init();
        this.view.initRenderState();
        this.view.handler = this;
        this.archive = ImageCache.getEntry(-2144763841);
        MiniMap c = this.miniMap;
        c.panel = c.defaultPanel;
        SlidePanel dialog = c.panel;
        dialog.scroller = new IconLabel();
        dialog.resources = ImageCache.getEntry(1703988);
    }

    public final boolean isReady() {
        // archive is null before init and after release, so the screen only reports ready between
        // those points.
        return super.isReady() && this.archive != null && this.archive.isLoaded() && this.view.isActive();
    }

    public final void bind() {
        super.bind();
        this.view.loadResources();
        this.miniMap.panel.loadViews();
    }

    public final void refreshButtons() {
        super.refreshButtons();
        this.view.update();
        // The view attaches to the root node's first child; release detaches it again.
        this.view.setParent((SceneNode) this.rootNode.childAt(0));
        this.view.refreshView();
        this.miniMap.open();
        this.miniMap.sync();
        this.miniMap.setEnabled(false);
        this.dirty = true;
        this.view.centerView(true, true);
        Element ticker = ((GameMain) simcitydeluxe.game.main).state.ticker;
        ticker.setParent(this.rootNode);
        ticker.setEnabled(true);
    }

    public final void release() {
        ((GameMain) simcitydeluxe.game.main).state.ticker.setParent(null);
        this.input.closeAll();
        this.miniMap.close();
        this.view.release();
        this.view.setParent(null);
        for (int i = 0; i < this.cache.length; i++) {
            this.cache[i] = null;
        }
        if (this.archive != null) {
            ImageCache.release(this.archive);
            this.archive = null;
        }
        this.selected = null;
        super.release();
    }

    public final void onFrame(int time, int delta) {
        if (this.input.update(time, delta)) {
            return;
        }
        CityView v = this.view;
        // The terrain cursor's own update can recentre the view whatever the dirty flag says.
        if (this.cityStart.terrain.cursor.update(delta)) {
            this.view.centerView(false, false);
        }
        // v.dirty lets the view itself ask for the same lookup.
        if (this.dirty || v.dirty) {
            BuildTool bt = v.selection;
            int x = bt.cursorX;
            int y = bt.cursorY;
            CityManager manager = CityManager.getInstance();
            CityBuilding ent = null;
            if (manager.isBuildingAt(x, y)) {
                ent = (CityBuilding) manager.findEntityAt(x, y);
            }
            CityBuilding newSel = ent;
            // A finished building is not selected: only an unfinished building at the cursor
            // becomes selected, otherwise selected becomes null.
            if (ent != null && ent.isFinished()) {
                newSel = null;
            }
            if (newSel != this.selected) {
                this.selected = newSel;
            }
            this.dirty = false;
        }
        super.onFrame(time, delta);
    }

    public final boolean canHandle(int code) {
        return super.canHandle(code);
    }

    public final void onResume() {
        this.view.refresh();
    }

    public final ScreenPanel createView() {
        return this.view;
    }
}
