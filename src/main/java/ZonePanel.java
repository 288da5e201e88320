/**
 * Base panel with two side toggle buttons, loaded from a cached channel
 * entry and driven by input events.
 */
public class ZonePanel extends InputAdapter
{
    /**
     * Id of the cache entry that init fetches.
     */
    private int resourceId;

    public ForwardingWidget host;
    /**
     * Entry obtained from ImageCache in init and handed back in release.
     */
    public ChannelState resource;
    /**
     * Reader over the entry. Its objects 0, 1 and 2 are the root node and the left and right
     * buttons.
     */
    public ObjectGraphReader script;
    public SceneNode rootNode;
    public ToggleController leftPanel;
    public ToggleController rightPanel;
    public int index;
    public int stage;
    /**
     * Bit set tested by hasFlag.
     */
    public int flags;
    public ZonePanel parent;

    public ZonePanel(int index, int resourceId)
    {
        // Only stores the ids and creates the two controllers. Nothing is loaded until init runs.
        this.resourceId = resourceId;
        this.index = index;
        this.stage = 0;
        this.flags = 0;
        this.leftPanel = new ToggleController();
        this.rightPanel = new ToggleController();
    }

    public final boolean hasFlag(int flag)
    {
        // A test succeeds if any bit overlaps. With flags 6, hasFlag(2) and hasFlag(3) are true,
        // and hasFlag(0) is always false.
        return (this.flags & flag) != 0;
    }

    public void onUpdate()
    {
    }

    public boolean isReplaceable()
    {
        return false;
    }

    public boolean dispatch(Element source, int code, int value)
    {
        boolean result = false;

        // These five codes are forwarded to CityManager first, regardless of what the switch below
        // does with them.
        if ((code == -127) || (code == -126) || (code == -128) || (code == -125) || (code == -122))
        {
            CityManager.dispatchEvent(this, source, code, value);
        }

        switch (code)
        {
        case -125:
            {
                ToggleWidget button = (ToggleWidget)source;
                boolean handled = false;
                // ToggleWidget fires -125 with 0 when it is deselected, so the button's command
                // runs at that moment. Value 1 (selected) and value 3 (a selected button being
                // hidden) run nothing.
                if (value == 0)
                {
                    handled = onCommand(button.command);
                }
                result = handled;
                break;
            }
        // Key events -121..-119 go to handleInput; every other code returns false.
        case -121:
        case -120:
        case -119:
            result = handleInput(source, code, value);
            break;
        default:
            break;
        }

        return result;
    }

    public void onFrame(int time, int delta)
    {
    }

    public boolean onCommand(int id)
    {
        // Delegates to the game's command handler, whose result tells whether the id was consumed.
        return ((GameMain)simcitydeluxe.game.main).state.commands.handleCommand(id);
    }

    public void init()
    {
        // Must run before isReady, bind and refreshButtons, which all use the entry or its reader.
        resource = ImageCache.getEntry(resourceId);
        this.script = resource.source;
    }

    public boolean isReady()
    {
        return ImageCache.isReady(resource);
    }

    public void bind()
    {
        rootNode = (SceneNode)script.getObjectAt(0);

        // Sets the next object index to 3, past the three fixed objects this class reads.
        script.nextIndex = 3;
    }

    public void refreshButtons()
    {
        ToggleWidget button = (ToggleWidget)this.script.getObjectAt(1);
        this.leftPanel.button = button;
        // Buttons start disabled. resetButtons enables them, and takeFocus calls it when it takes
        // focus.
        this.leftPanel.setEnabledState(false);

        button = (ToggleWidget)this.script.getObjectAt(2);
        this.rightPanel.button = button;
        this.rightPanel.setEnabledState(false);

        // Needs rootNode from bind and a host set beforehand.
        this.rootNode.setParent(this.host);
    }

    public void onEnter()
    {
    }

    public boolean enterFinished()
    {
        // The default has no exit step, so it reports finished at once; exitFinished does the
        // same.
        return true;
    }

    public void takeFocus()
    {
        // Buttons are enabled again only when focus actually moves to the host.
        if (!this.host.hasFocus())
        {
            this.host.requestFocus();
            this.resetButtons();
        }
    }

    public void onExit()
    {
    }

    public void onPause()
    {
    }

    public boolean exitFinished()
    {
        return true;
    }

    public void release()
    {
        // Each step is guarded, so release can run on a panel that was never loaded.
        if (this.host != null)
        {
            this.host.clearFocus();
        }

        this.leftPanel.button = null;
        this.rightPanel.button = null;

        if (this.rootNode != null)
        {
            this.rootNode.setParent(null);
            this.rootNode = null;
        }
        // The entry is returned only while script is set, and script is then nulled, so a second
        // call does not release it twice.
        if (this.script != null)
        {
            ImageCache.release(resource);
            resource = null;
            this.script = null;
        }
    }

    public boolean canHandle(int value)
    {
        return true;
    }

    public void signal(int value)
    {
    }

    public boolean onKeyPressed(int value)
    {
        return false;
    }

    public boolean onKeyReleased(int value)
    {
        return false;
    }

    public boolean handleInput(Element event, int code, int value)
    {
        boolean handled = false;
        // -121 is the release code. Code -119 skips both the combo entry and the key hooks below.
        boolean released = code == -121;

        if (code != -119)
        {
            InputBuffer input = ((GameMain)simcitydeluxe.game.main).state.cheatEntry;
            if (!released)
            {
                // Once combo input is active, every key press is consumed here and never reaches
                // the hooks or the panel keys.
                if (input.active)
                {
                    input.idleTime = 0;
                    boolean clear_input = true;

                    matching:
                    {
                        // Only keys 17..26 are buffered; any other key clears the buffer.
                        if ((value >= 17) && (value <= 26))
                        {
                            // Append key to buffer
                            input.buffer[input.length++] = value;

                            ComboStep[] entries = ((GameMain)simcitydeluxe.game.main).state.cheats;

                            // Each of the 25 steps is compared over the shorter of the buffer and
                            // its pattern. With pattern length 4 and two matching keys buffered
                            // the result is 1; with all four matching it is 2.
                            for (int i = 0; i < 25; ++i)
                            {
                                ComboStep step = entries[i];
                                if (step != null)
                                {
                                    int length = input.length;
                                    int[] input_buffer = input.buffer;
                                    int[] pattern = step.pattern;
                                    int pattern_length = step.patternLength;
                                    int match_limit = pattern_length;

                                    if (length < pattern_length)
                                    {
                                        match_limit = length;
                                    }

                                    // 0: mismatch, 1: prefix of the pattern, 2: whole pattern
                                    int result;
                                    int pos = 0;
                                    while (true)
                                    {
                                        if (pos >= match_limit)
                                        {
                                            result = (length == pattern_length) ? 2 : 1;
                                            break;
                                        }
                                        if (input_buffer[pos] != pattern[pos])
                                        {
                                            result = 0;
                                            break;
                                        }
                                        pos++;
                                    }

                                    // A full match resets a step already marked complete.
                                    // Otherwise the step is activated only when there is no
                                    // session, or when the session is active and no tip is
                                    // pending. Either way the buffer is cleared and the search
                                    // stops.
                                    if (result == 2)
                                    {
                                        // Full sequence matched
                                        if (step.complete)
                                        {
                                            step.reset();
                                        }
                                        else if ((((GameMain)simcitydeluxe.game.main).state.cityStart.session == null) ||
                                            (((GameMain)simcitydeluxe.game.main).state.cityStart.session.isActive() && (!DemandTracker.getInstance().hasTip())))
                                        {
                                            step.activate();
                                        }

                                        // Clear input after successful match
                                        input.clear();

                                        break matching;
                                    }

                                    // If any step still matches as a prefix, the buffer is kept.
                                    // If none does, it is cleared below.
                                    if (result == 1)
                                    {
                                        // Partial match - keep buffering
                                        clear_input = false;
                                    }
                                }
                            }
                        }

                        if (clear_input)
                        {
                            input.clear();
                        }
                    }
                    // Also reached after a full match, through the labelled break.
                    handled = true;
                }
                else
                {
                    // Match against the sequence that enables combo input
                    if ((input.keys != null) && (value == input.keys[input.length++]))
                    {
                        // Each key that matches the next entry of the enabling sequence resets the
                        // idle time and adds the handler to the timeline. Once all count keys have
                        // matched, combo input turns on with an empty buffer.
                        input.idleTime = 0;
                        simcitydeluxe.game.main.timeline.addChild(input.handler);

                        if (input.length == input.count)
                        {
                            input.active = true;
                            input.length = 0;
                            input.idleTime = 0;
                            input.length = 0;
                        }
                    }
                    else
                    {
                        // A wrong key, or a missing sequence, restarts the sequence from its first
                        // key and takes the handler off the timeline.
                        input.length = 0;
                        input.handler.leaveTimeline();
                    }
                }
            }
        }

        if (handled)
        {
            return handled;
        }

        // Check for blocked/locked input
        if (released)
        {
            // Subclasses override these hooks. The defaults return false, so the panel keys below
            // still apply.
            handled = onKeyReleased(value);
        }
        else if (code == -119)
        {
            handled = false;
        }
        else
        {
            handled = onKeyPressed(value);
        }

        if (handled)
        {
            return handled;
        }

        // Handle panel navigation
        if (value == 6)
        {
            // Key 6 selects the right button on press and deselects it on release. Key 5 does the
            // same for the left button.
            rightPanel.setSelected(!released);
            return true;
        }

        if (value == 5)
        {
            leftPanel.setSelected(!released);
            return true;
        }

        return handled;
    }

    public void resetButtons()
    {
        // Enables both buttons, which refreshButtons leaves disabled.
        this.leftPanel.setEnabledState(true);
        this.rightPanel.setEnabledState(true);
    }
}
