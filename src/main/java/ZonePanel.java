/**
 * Base panel with two side toggle buttons, loaded from a cached channel
 * entry and driven by input events.
 */
public class ZonePanel extends InputAdapter
{
    private int type;

    public ForwardingWidget animator;
    public ChannelState entity;
    public ObjectGraphReader script;
    public SceneNode handler;
    public ToggleController leftPanel;
    public ToggleController rightPanel;
    public int index;
    public int counter;
    public int flags;
    public ZonePanel parent;

    public ZonePanel(int index, int type)
    {
        this.type = type;
        this.index = index;
        this.counter = 0;
        this.flags = 0;
        this.leftPanel = new ToggleController();
        this.rightPanel = new ToggleController();
    }

    public final boolean hasFlag(int flag)
    {
        return (this.flags & flag) != 0;
    }

    public void onUpdate()
    {
    }

    public boolean isSelectable()
    {
        return false;
    }

    public boolean dispatch(Element event, int code, int value)
    {
        boolean result = false;

        if ((code == -127) || (code == -126) || (code == -128) || (code == -125) || (code == -122))
        {
            CityManager.dispatchEvent(this, event, code, value);
        }

        switch (code)
        {
        case -125:
            {
                ToggleWidget button = (ToggleWidget)event;
                boolean unlocked = false;
                if (value == 0)
                {
                    unlocked = onCommand(button.delay);
                }
                result = unlocked;
                break;
            }
        case -121:
        case -120:
        case -119:
            result = handleInput(event, code, value);
            break;
        default:
            break;
        }

        return result;
    }

    public void onFrame(int i, int i1)
    {
    }

    public boolean onCommand(int id)
    {
        return ((GameMain)simcitydeluxe.game.main).state.commands.handleCommand(id);
    }

    public void init()
    {
        entity = ImageCache.getEntry(type);
        this.script = entity.source;
    }

    public boolean isReady()
    {
        return ImageCache.isReady(entity);
    }

    public void bind()
    {
        ObjectGraphReader script_reader = script;
        handler = (SceneNode)script_reader.getObjectAt(0);

        script_reader.nextIndex = 3;
    }

    public void refreshButtons()
    {
        ToggleWidget button = (ToggleWidget)this.script.getObjectAt(1);
        this.leftPanel.panel = button;
        this.leftPanel.setEnabledState(false);

        button = (ToggleWidget)this.script.getObjectAt(2);
        this.rightPanel.panel = button;
        this.rightPanel.setEnabledState(false);

        this.handler.setParent(this.animator);
    }

    public void onEnter()
    {
    }

    public boolean canClose()
    {
        return true;
    }

    public void tick()
    {
        if (!this.animator.hasFocus())
        {
            ForwardingWidget animator = this.animator;
            animator.stop();
            this.resetButtons();
        }
    }

    public void onExit()
    {
    }

    public void onPause()
    {
    }

    public boolean canOpen()
    {
        return true;
    }

    public void release()
    {
        if (this.animator != null)
        {
            this.animator.dispose();
        }

        this.leftPanel.panel = null;
        this.rightPanel.panel = null;

        if (this.handler != null)
        {
            this.handler.setParent(null);
            this.handler = null;
        }
        if (this.script != null)
        {
            ImageCache.release(entity);
            entity = null;
            this.script = null;
        }
    }

    public boolean canHandle(int value)
    {
        return true;
    }

    public void onKey(int value)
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
        boolean is_toggle = code == -121;

        if (code != -119)
        {
            InputBuffer input = ((GameMain)simcitydeluxe.game.main).state.cheatEntry;
            if (!is_toggle)
            {
                if (input.active)
                {
                    input.idleTime = 0;
                    boolean clear_input = true;

                    matching:
                    {
                        if ((value >= 17) && (value <= 26))
                        {
                            // Append key to buffer
                            input.buffer[input.length++] = value;

                            ComboStep[] entries = ((GameMain)simcitydeluxe.game.main).state.cheats;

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
                                    int a = 0;
                                    while (true)
                                    {
                                        if (a >= match_limit)
                                        {
                                            result = (length == pattern_length) ? 2 : 1;
                                            break;
                                        }
                                        if (input_buffer[a] != pattern[a])
                                        {
                                            result = 0;
                                            break;
                                        }
                                        a++;
                                    }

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
                    handled = true;
                }
                else
                {
                    // Match against the sequence that enables combo input
                    if ((input.keys != null) && (value == input.keys[input.length++]))
                    {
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
        if (is_toggle)
        {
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
            rightPanel.setActive(!is_toggle);
            return true;
        }

        if (value == 5)
        {
            leftPanel.setActive(!is_toggle);
            return true;
        }

        return handled;
    }

    public final void clearButtons()
    {
        this.refreshButtons();
    }

    public final boolean exitFinished()
    {
        return this.canOpen();
    }

    public final boolean isReplaceable()
    {
        return this.isSelectable();
    }

    public final void cancel()
    {
        this.onPause();
    }

    public final void signal(int value)
    {
        this.onKey(value);
    }

    public void resetButtons()
    {
        this.leftPanel.setEnabledState(true);
        this.rightPanel.setEnabledState(true);
    }
}
