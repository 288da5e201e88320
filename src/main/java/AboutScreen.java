/**
 * The "About" page (kind 15, record 34): a scrolling text, object 7 of its record; the arrows scroll it.
 */
public final class AboutScreen extends ListWidget {
    public AboutScreen() {
        super(15, 1114146);
    }

    public final void refreshButtons() {
        super.refreshButtons();
        ScaledBounds.layoutSingle(this.model, (ShortString) this.script.getObjectAt(7));
    }

    /** The keys reach the text's list first (as the awards page passes them to its list). */
    public final boolean dispatch(Element target, int event, int value) {
        return event != -125 && this.model != null && this.model.handleInput(target, event, value) || super.dispatch(target, event, value);
    }
}
