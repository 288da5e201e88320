/**
 * A two-button confirmation view whose buttons, labels and text come from fixed slots of the
 * script object graph. The constructor stores the command codes and the text slot, and
 * refreshButtons applies them to the widgets after the base refresh. dispatch lets the list widget
 * at slot 6 handle an event before the base view does.
 */
public final class ConfirmDialog extends CursorListView {
    private int yesCommand;
    private int noCommand;
    private int textSlot;
    private int titleSlot;
    private int yesLabelSlot;
    private int noLabelSlot;

    public ConfirmDialog(int index, int yesCommand, int noCommand, int textSlot) {
        super(index, 1245222);
        this.yesCommand = yesCommand;
        this.noCommand = noCommand;
        this.textSlot = textSlot;
        // -1 marks a slot as unset, and getTitleIndex then falls back to textSlot + 1.
        this.titleSlot = -1;
        this.yesLabelSlot = -1;
        this.noLabelSlot = -1;
    }

    public final void refreshButtons() {
        super.refreshButtons();
        ObjectGraphReader graph = this.script;
        ToggleWidget yesButton = (ToggleWidget)graph.getObjectAt(8);
        ToggleWidget noButton = (ToggleWidget)graph.getObjectAt(9);
        // The command codes are narrowed to short, so values outside the short range wrap.
        yesButton.command = (short)this.yesCommand;
        noButton.command = (short)this.noCommand;
        ByteStream.layoutItems(this.itemList, this.savedIndex, 0);
        graph.getObjectAt(7);
        graph.getObjectAt(6);
        int mode = this.index;
        ToggleWidget header = (ToggleWidget)graph.getObjectAt(2);
        // Only modes 31 and 33 set the header widget's command to -84.
        if (mode == 31 || mode == 33) {
            header.command = -84;
        }

        // When yesLabelSlot is set, noLabelSlot must be set too, since it is read here without a
        // check.
        if (this.yesLabelSlot != -1) {
            ShortString string = (ShortString)graph.getObjectAt(this.yesLabelSlot);
            ((WrappedTextView)yesButton.childAt(0)).setText(string);
            ShortString string2 = (ShortString)graph.getObjectAt(this.noLabelSlot);
            ((WrappedTextView)noButton.childAt(0)).setText(string2);
        }

        ShortString title = (ShortString)graph.getObjectAt(this.textSlot);
        ItemListWidget list = (ItemListWidget)graph.getObjectAt(6);
        if (this.scene != null) {
            list.reset();
        }

        ScaledBounds.layoutSingle(list, title);
    }

    public final boolean dispatch(Element element, int key, int value) {
        ItemListWidget list = (ItemListWidget)this.script.getObjectAt(6);
        // The list gets the event first, and the base dispatch runs only if the list returns
        // false.
        return list.handleEvent(element, key, value) ? true : super.dispatch(element, key, value);
    }

    public final boolean isReplaceable() {
        return true;
    }

    /**
     * With textSlot 10 and no title slot, the title index is 11.
     */
    public final int getTitleIndex() {
        int slot = this.titleSlot;
        return slot != -1 ? slot : this.textSlot + 1;
    }
}
