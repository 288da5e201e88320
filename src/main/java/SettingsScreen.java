/**
 * Screen with a title, a text and two labelled toggle buttons.
 */
public final class SettingsScreen extends ListWidget {
    /** Reader slot of the title text. */
    private int inputSlot = 9;
    /** Reader slot of the main text. */
    private int outputSlot;
    /** Value given to the right toggle. */
    private int offsetX;
    /** Reader slots of the left and the right toggle's labels. */
    private int labelSlot;
    private int valueSlot;

    public SettingsScreen(int screenIndex, int outputSlot) {
        super(screenIndex, 1212453);
        this.outputSlot = outputSlot;
        this.offsetX = -73;
        this.labelSlot = 19;
        this.valueSlot = 16;
    }

    public final void refreshButtons() {
        super.refreshButtons();

        // read the title
        ObjectGraphReader reader = this.script;
        ShortString ataka = (ShortString) reader.getObjectAt(this.inputSlot);
        ((WrappedTextView) reader.getObjectAt(6)).setText(ataka);
        // read the main text
        ataka = (ShortString) reader.getObjectAt(this.outputSlot);
        ScaledBounds.layoutSingle(this.model, ataka);

        // label of the left toggle
        ataka = (ShortString) reader.getObjectAt(this.labelSlot);
        ((WrappedTextView) this.leftPanel.panel.childAt(1)).setText(ataka);
        this.leftPanel.setLevel(0);

        // label of the right toggle
        ataka = (ShortString) reader.getObjectAt(this.valueSlot);
        ((WrappedTextView) this.rightPanel.panel.childAt(1)).setText(ataka);
        this.rightPanel.setLevel(this.offsetX);
    }

    public final int getTitleIndex() {
        return this.inputSlot;
    }
}
