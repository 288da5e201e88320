/**
 * Screen with a title, a text and two labelled toggle buttons.
 */
public final class SettingsScreen extends ListWidget {
    /** Reader slot of the title text. */
    private int titleSlot = 9;
    /** Reader slot of the main text. */
    private int textSlot;
    /** Value given to the right toggle. */
    private int rightCommand;
    /** Reader slots of the left and the right toggle's labels. */
    private int leftLabelSlot;
    private int rightLabelSlot;

    public SettingsScreen(int index, int textSlot) {
        super(index, 1212453);
        this.textSlot = textSlot;
        // A non-zero command keeps the right toggle shown and enabled. The left toggle gets 0
        // below, which hides and disables it.
        this.rightCommand = -73;
        this.leftLabelSlot = 19;
        this.rightLabelSlot = 16;
    }

    public final void refreshButtons() {
        super.refreshButtons();

        // read the title
        ObjectGraphReader reader = this.script;
        // The title text goes into the view held in reader slot 6.
        ShortString text = (ShortString) reader.getObjectAt(this.titleSlot);
        ((WrappedTextView) reader.getObjectAt(6)).setText(text);
        // read the main text
        text = (ShortString) reader.getObjectAt(this.textSlot);
        ScaledBounds.layoutSingle(this.model, text);

        // label of the left toggle
        text = (ShortString) reader.getObjectAt(this.leftLabelSlot);
        ((WrappedTextView) this.leftPanel.button.childAt(1)).setText(text);
        // Command 0 makes ToggleController hide and disable the left toggle.
        this.leftPanel.setCommand(0);

        // label of the right toggle
        text = (ShortString) reader.getObjectAt(this.rightLabelSlot);
        ((WrappedTextView) this.rightPanel.button.childAt(1)).setText(text);
        this.rightPanel.setCommand(this.rightCommand);
    }

    /**
     * Always 9, because titleSlot is never reassigned.
     */
    public final int getTitleIndex() {
        return this.titleSlot;
    }
}
