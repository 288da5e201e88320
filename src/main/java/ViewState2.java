/** The hint and tutorial page popup. */
public final class ViewState2 extends StatusScreen {
    public int category;
    public int subtype;

    public ViewState2() {
        super(-2144763841, 0, -2144763841, 0);
    }

    public final void updateText() {
        this.titleId = this.category;
        this.messageId = this.subtype;
        super.updateText();
    }

    /** Shows the page now set in category and subtype. */
    public final void refresh() {
        updateText();
    }
}
