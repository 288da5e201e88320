/**
 * Controller that toggles the visibility and enabled state of a
 * {@link ToggleWidget} button.
 */
public final class ToggleController {
    public ToggleWidget button;

    /**
     * Passes the selection state to the button when it is present and visible.
     */
    public final void setSelected(boolean active) {
        // Does nothing when there is no button or it is hidden.
        if (this.button != null && this.button.visible) {
            this.button.setSelected(active);
        }
    }

    public final void setEnabledState(boolean enabled) {
        // button must be set, because it is used without a null check.
        this.button.setShown(enabled);
        if (!enabled) {
            this.button.setEnabled(false);
        } else {
            // A shown button is enabled only when it has a non-zero command.
            this.button.setEnabled(this.button.command != 0);
        }
    }

    /**
     * Sets the button's command and refreshes the visibility
     * state.
     */
    public final void setCommand(int command) {
        // The command is truncated to a short.
        this.button.command = (short) command;
        // A zero command hides and disables the button.
        this.setEnabledState(command != 0);
    }
}
