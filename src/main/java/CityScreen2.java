public final class CityScreen2 extends ScreenBase {
    private CityStartState world;
    private CityView view;
    private LayerList input;
    private boolean dirty;
    private ShortString[] cache = null;
    private ChannelState panel2;
    private CityBuilding selected;
    private MiniMap controller2;

    public CityScreen2() {
        super(42, 1572912);
        this.world = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        this.view = new CityView();
        this.input = new LayerList();
        this.cache = new ShortString[5];
        this.flags |= 4;
        this.controller2 = new MiniMap(this, this.view.selection);
    }

    public final boolean isLocked(int code) {
        if (this.input.keyReleased(code)) {
            return true;
        }
        this.view.selection.clearToolState();
        BuildTool tool = BuildTool.current();
        boolean shouldSync = false;
        if (tool.isModeTwo()) {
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
            this.controller2.sync();
        }
        return super.isLocked(code);
    }

    public final boolean isBlocked(int code) {
        if (this.input.keyPressed(code)) {
            return true;
        }
        if (this.controller2.handleKey(code)) {
            this.view.centerView(false, true);
        }
        boolean handled = false;
        BuildTool selection = this.view.selection;
        switch (code) {
            case 5:
            case 17:
                this.world.terrain.cursor.setPosition(selection.cursorX, selection.cursorY);
                hasUnlock(-73);
                handled = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                selection.setToolState(BuildTool.toIndex(code));
                this.view.centerView(false, false);
                this.dirty = true;
                this.controller2.sync();
                handled = true;
                break;
        }
        return handled || super.isBlocked(code);
    }

    public final void init() {
        super.init();
        this.view.initRenderState();
        this.view.handler = this;
        this.panel2 = ImageCache.getEntry(-2144763841);
        MiniMap c = this.controller2;
        c.panel = c.defaultPanel;
        SlidePanel dialog = c.panel;
        dialog.scroller = new IconLabel();
        dialog.resources = ImageCache.getEntry(1703988);
    }

    public final boolean isReady() {
        return super.isReady() && this.panel2 != null && this.panel2.isLoaded() && this.view.isActive();
    }

    public final void bind() {
        super.bind();
        this.view.loadResources();
        this.controller2.panel.loadViews();
    }

    public final void refreshButtons() {
        super.refreshButtons();
        this.view.update();
        this.view.setParent((SceneNode) this.handler.childAt(0));
        this.view.refreshView();
        this.controller2.open();
        this.controller2.reset();
        this.controller2.setEnabled(false);
        this.dirty = true;
        this.view.centerView(true, true);
        Element hud = ((GameMain) simcitydeluxe.game.main).state.ticker;
        hud.setParent(this.handler);
        hud.setEnabled(true);
    }

    public final void release() {
        ((GameMain) simcitydeluxe.game.main).state.ticker.setParent(null);
        this.input.closeAll();
        this.controller2.release();
        this.view.release();
        this.view.setParent(null);
        for (int i = 0; i < this.cache.length; i++) {
            this.cache[i] = null;
        }
        if (this.panel2 != null) {
            ImageCache.release(this.panel2);
            this.panel2 = null;
        }
        this.selected = null;
        super.release();
    }

    public final void onFrame(int cursorLeft, int tickLength) {
        if (this.input.update(cursorLeft, tickLength)) {
            return;
        }
        CityView v = this.view;
        if (this.world.terrain.cursor.tickDurability(tickLength)) {
            this.view.centerView(false, false);
        }
        if (this.dirty || v.dirty) {
            BuildTool bt = v.selection;
            int x = bt.cursorX;
            int y = bt.cursorY;
            CityManager idx = CityManager.getInstance();
            CityBuilding ent = null;
            if (idx.isBuildingAt(x, y)) {
                ent = (CityBuilding) idx.findEntityAt(x, y);
            }
            CityBuilding newSel = ent;
            if (ent != null && ent.isFinished()) {
                newSel = null;
            }
            if (newSel != this.selected) {
                this.selected = newSel;
            }
            this.dirty = false;
        }
        super.onFrame(cursorLeft, tickLength);
    }

    public final boolean canHandle(int code) {
        return super.canHandle(code);
    }

    public final void setMode(byte mode) {
        super.setMode(mode);
    }

    public final void onResume() {
        this.view.refresh();
    }

    public final ScreenPanel createView() {
        return this.view;
    }
}
