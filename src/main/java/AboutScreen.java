/** The "About" page: a scrolling text. */
public final class AboutScreen extends ListWidget {
    public AboutScreen() {
        super(15, 1114146);
    }

    public final void refreshButtons() {
        super.refreshButtons();
        ScaledBounds.layoutSingle(this.model, (ShortString) this.script.getObjectAt(7));
    }

    /** The keys reach the text's list first. */
    public final boolean dispatch(Element target, int event, int value) {
        return event != -125 && this.model != null && this.model.handleInput(target, event, value) || super.dispatch(target, event, value);
    }
}
