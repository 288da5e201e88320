/** The game screen's sliding info panel about the tile under the cursor. */
public final class MiniMap {
    public SlidePanel panel;
    public SlidePanel defaultPanel;
    private SlidePanel[] panels;
    private BuildTool cursor;
    private boolean enabled;

    public MiniMap(ScreenBase owner, BuildTool cursor) {
        GameScreen screen = owner instanceof GameScreen ? (GameScreen) owner : null;
        this.cursor = cursor;
        // sync casts these by index: 0 for a free tile, 1 for a building, 2 for a road, 3 for a
        // tile holding an entity. The order must stay as it is.
        this.panels = new SlidePanel[] { new MenuPanel2(screen), new PathScreen(screen), new InfoPanel4(screen), new StartScreen(screen) };
        this.defaultPanel = this.panels[0];
        this.panel = this.defaultPanel;
    }

    /**
     * sync runs first so the panel fits the cursor's tile before its frame is shown.
     */
    public final void open() {
        sync();
        setVisible(true);
    }

    public final void close() {
        collapse(false);
        setVisible(false);
    }

    public final void setVisible(boolean visible) {
        if (this.panel.frame != null) {
            this.panel.frame.setVisible(visible);
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling also collapses and dismisses the panel, and keyPressed ignores keys while
        // disabled.
        if (!enabled) {
            collapse(false);
        }
    }

    /** Leaving the highlight closes the panel */
    public final void setHighlighted(boolean highlighted) {
        if (!highlighted) {
            collapse(true);
        }
    }

    public final boolean isCollapsed() {
        return this.panel.hidden;
    }

    /** '#' opens or closes the panel */
    public final boolean keyPressed(int key) {
        // Only key 15 toggles, and only once the current panel has loaded. Other keys are passed
        // on by returning false.
        if (!this.enabled || key != 15 || !this.panel.isLoaded()) {
            return false;
        }
        if (isCollapsed()) {
            sync();
            this.panel.show(true);
        } else {
            collapse(true);
        }
        return true;
    }

    /**
     * Does nothing when the panel is already hidden or has no content. When atOnce is false, the
     * panel is also dismissed after hiding.
     */
    private void collapse(boolean atOnce) {
        if (!this.panel.hidden && this.panel.content != null) {
            this.panel.hide(atOnce);
            if (!atOnce) {
                this.panel.dismiss();
            }
        }
    }

    /** Takes the panel that fits the tile under the cursor, and lays it out again while it is open */
    public final void sync() {
        int x = this.cursor.getX();
        int y = this.cursor.getY();
        SlidePanel next;
        Building block = CityModel.getInstance().grid.getBuildingAt(x, y);
        // The checks run in order, so a building tile wins over a road, and a road over an entity.
        // A tile with none of them takes panel 0.
        if (block != null) {
            PathScreen p = (PathScreen) this.panels[1];
            p.building = block;
            p.type = x;
            p.rci = y;
            next = p;
        } else if (TileCoord.isRoad(TileMap.getCurrent().getTile(x, y))) {
            InfoPanel4 p = (InfoPanel4) this.panels[2];
            p.cellX = x;
            p.cellY = y;
            next = p;
        } else if (CityManager.getInstance().findEntityAt(x, y) == null) {
            FrameSelector p = (FrameSelector) this.panels[0];
            p.type = x;
            p.rci = y;
            next = p;
        } else {
            next = this.panels[3];
        }
        SlidePanel old = this.panel;
        boolean open = !old.hidden && old.content != null;
        // Switching happens only when old holds the resources. They move with the scroller to
        // next, so just one panel owns them. A panel that was open is shown again on the new one.
        if (next != old && old.resources != null) {
            collapse(false);
            next.resources = old.resources;
            next.scroller = old.scroller;
            old.resources = null;
            old.scroller = null;
            this.panel = next;
            next.loadViews();
            if (open) {
                next.show(false);
            }
        } else if (open) {
            old.layoutViews();
        }
    }
}
