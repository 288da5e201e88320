/**
 * The "About" page (kind 15, record 34): a scrolling text, object 7 of its record.
 */
public final class AboutScreen extends ListWidget {
    public AboutScreen() {
        super(15, 1114146);
    }

    public final void refreshButtons() {
        super.refreshButtons();
        ScaledBounds.layoutSingle(this.model, (ShortString) this.script.getObjectAt(7));
    }
}
