public final class ConfirmDialog extends CursorListView {
    private int originX;
    private int originY;
    private int lastIndex;
    private int limitOverride;
    private int leftIndex;
    private int rightIndex;

    public ConfirmDialog(int kind, int x, int y, int index) {
        super(kind, 1245222);
        this.originX = x;
        this.originY = y;
        this.lastIndex = index;
        this.limitOverride = -1;
        this.leftIndex = -1;
        this.rightIndex = -1;
    }

    public final void refreshButtons() {
        super.refreshButtons();
        ObjectGraphReader graph = this.script;
        ToggleWidget widget = (ToggleWidget)graph.getObjectAt(8);
        ToggleWidget widget2 = (ToggleWidget)graph.getObjectAt(9);
        widget.delay = (short)this.originX;
        widget2.delay = (short)this.originY;
        ByteStream.layoutItems(this.itemList, this.savedIndex, 0);
        graph.getObjectAt(7);
        graph.getObjectAt(6);
        int mode = this.index;
        ToggleWidget header = (ToggleWidget)graph.getObjectAt(2);
        if (mode == 31 || mode == 33) {
            header.delay = -84;
        }

        if (this.leftIndex != -1) {
            ShortString string = (ShortString)graph.getObjectAt(this.leftIndex);
            ((WrappedTextView)widget.childAt(0)).setText(string);
            ShortString string2 = (ShortString)graph.getObjectAt(this.rightIndex);
            ((WrappedTextView)widget2.childAt(0)).setText(string2);
        }

        ShortString title = (ShortString)graph.getObjectAt(this.lastIndex);
        ItemListWidget list = (ItemListWidget)graph.getObjectAt(6);
        if (this.scene != null) {
            list.resetSelection();
        }

        ScaledBounds.layoutSingle(list, title);
    }

    public final boolean dispatch(Element element, int key, int value) {
        ItemListWidget list = (ItemListWidget)this.script.getObjectAt(6);
        return list.handleEvent(element, key, value) ? true : super.dispatch(element, key, value);
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int getTitleIndex() {
        int limit = this.limitOverride;
        return limit != -1 ? limit : this.lastIndex + 1;
    }
}
