/**
 * Controller that toggles the visibility and enabled state of a
 * {@link ToggleWidget} panel.
 */
public final class ToggleController {
    public ToggleWidget panel;

    /**
     * Passes the selection state to the panel when it is present and visible.
     */
    public final void setActive(boolean active) {
        if (this.panel != null && this.panel.visible) {
            this.panel.setSelected(active);
        }
    }

    /**
     * Shows or hides the panel; it is enabled only when shown and its value
     * is not zero.
     */
    public final void setSelected(boolean active) {
        this.setActive(active);
    }

    public final void setIcon(int index) {
        this.setLevel(index);
    }

    public final void setEnabledState(boolean enabled) {
        this.panel.setVisible2(enabled);
        if (!enabled) {
            this.panel.setEnabled(false);
        } else {
            this.panel.setEnabled(this.panel.delay != 0);
        }
    }

    /**
     * Sets the value associated with the panel and refreshes the visibility
     * state.
     */
    public final void setLevel(int index) {
        this.panel.delay = (short) index;
        this.setEnabledState(index != 0);
    }
}
