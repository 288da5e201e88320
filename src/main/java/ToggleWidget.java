/**
 * Toggle button node. Tracks shown, hovered and selected state and fires
 * an event whenever one of them changes.
 */
public final class ToggleWidget extends SceneNode
{
    /**
     * Stays -1 until readState sets it.
     */
    public byte priority = -1;

    public boolean visible;

    public boolean hovered;

    public boolean selected;

    public short command;

    /** Element returned by {@link #getTarget()} while shown. */
    public Element target;

    /**
     * Shows or hides the button. Hiding clears the selection and hover
     * state first; a hidden button that owns the current mode refreshes.
     */
    public final void setShown(boolean value)
    {
        if (value != this.visible)
        {
            if (!value)
            {
                // Deselecting and unhovering must happen while still visible, because updateHover
                // does nothing once visible is false.
                if (this.selected)
                {
                    this.selected = false;
                    // Uses value 3 rather than 0, so a listener that runs a command on value 0
                    // ignores hiding.
                    this.fireEvent(this, -125, 3);
                }
                this.updateHover(false, false, true);
            }

            this.visible = value;
            int v = value ? 1 : 0;
            this.fireEvent(this, -126, v);

            // Checked after visible has been cleared.
            if (!this.visible && this.contains(simcitydeluxe.game.main.focus))
            {
                this.refresh();
            }
        }
    }

    public final void setSelected(boolean flag)
    {
        if (this.visible && (flag != this.selected))
        {
            this.selected = flag;
            int v = this.selected ? 1 : 0;
            this.fireEvent(this, -125, v);
        }
    }

    public final Element getFocused()
    {
        return this.getTarget();
    }

    public final Element getTarget()
    {
        // When hidden or without a target, the button itself is returned.
        if (this.visible && this.target != null)
        {
            return this.target;
        }
        return this;
    }

    @Override
    public final void readState(ObjectGraphReader s)
    {
        super.readState(s);
        // The read order must match the stream: target, visible, priority, command.
        this.target = (Element)s.readObject((byte)67, true);
        boolean visible = s.input.readByte() != 0;
        this.visible = visible;
        this.priority = s.input.readByte();
        this.command = s.readPackedShort();
    }

    /**
     * Key 5 in the event range -121..-119 selects the button, except on
     * event -121 which deselects it.
     */
    @Override
    public final boolean handleInput(Element source, int event, int key)
    {
        boolean isKeyEvent = (event >= -121) && (event <= -119);
        boolean key_is_activation = isKeyEvent && (key == 5);

        if (key_is_activation)
        {
            // -121 deselects, while -120 and -119 select. The event is consumed either way.
            setSelected((event != -121));
            return true;
        }
        return super.handleInput(source, event, key);
    }

    /**
     * Updates the hover state of a shown button; when hovered and
     * {@code check} is set, also fires a press event.
     */
    public final void updateHover(boolean hovered, boolean check, boolean pressed)
    {
        if (this.visible)
        {
            if (hovered != this.hovered)
            {
                this.hovered = hovered;
                int v = this.hovered ? 1 : 0;
                this.fireEvent(this, -127, v);
            }
            // A press event fires on every call while hovered, not only when the hover state
            // changes.
            if (this.hovered && check)
            {
                int v = pressed ? 1 : 0;
                this.fireEvent(this, -124, v);
            }
        }
    }
}
