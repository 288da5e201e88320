/**
 * Sliding HUD panel showing the city's figures and meters.
 */
public final class HudController extends InputAdapter
{
    /**
     * Screen whose map frame is laid out again whenever the panel slides or changes state.
     */
    public GameScreen game;

    public OptionsPanel panel;

    /** Remaining slide offset of the panel, counted down on each update. */
    public int timer;

    /**
     * Eleven meters: indices 0..2 show figures 2..4, 3..6 show figures 5..8, and 7..10 show
     * figures 9..12.
     */
    public ViewBinding[] meters;

    public DelegateWrapper listener;

    /** Last value shown per figure (13 slots). */
    public int[] lastValues;

    public HudController(GameScreen game)
    {
        this.game = game;
        this.panel = new OptionsPanel();
        int i = 0;
        this.meters = new ViewBinding[11];
        this.listener = new DelegateWrapper(this);
        // Indexed directly by figure number 0..12. Slot 1 is never written in this class.
        this.lastValues = new int[13];
        // Clears all 11 meter slots. refreshStats and setMeter dereference them, so they must be
        // filled before refreshStats first runs.
        do {
            this.meters[i] = null;
            i++;
        } while (i < this.meters.length);
    }

    public final void onFrame(int time, int delta)
    {
        super.onFrame(time, delta);
        // The panel moves only while some offset remains. Once the offset reaches 0, neither the
        // panel nor the map frame is updated on later frames.
        if (this.timer > 0)
        {
            this.timer -= delta;
            // A delta larger than the remaining offset would overshoot, so the offset is clamped
            // at 0.
            if (this.timer < 0)
            {
                this.timer = 0;
            }
            this.panel.setPosition(this.timer);
            this.game.layoutMapFrame();
        }
    }

    /**
     * Pushes changed figures into the panel while it is not disabled.
     */
    public final void refreshStats()
    {
        // A collapsed panel gets no updates. setState calls this method again when the panel is
        // expanded.
        if (!this.panel.collapsed)
        {
            boolean milestone = Game.getInstance().milestone;
            for (int i = 5; i <= 8; i++)
            {
                // Without the milestone flag, each figure 5..8 is forced to -1. That value is also
                // stored in lastValues, so the next milestone pass redraws any real value.
                if (milestone)
                {
                    OptionsPanel view = this.panel;
                    byte cell = (byte)i;
                    // Figures 5..8 use trend slots 0..3.
                    view.showTrend(cell, cell - 5);
                    int count;
                    if ((count = CityManager.getInstance().signals.getValue((byte)i)) != this.lastValues[i])
                    {
                        this.setMeter(i, count);
                    }
                }
                else
                {
                    this.setMeter(i, -1);
                }
            }

            int population = CityManager.getInstance().signals.getValue((byte)0);
            boolean populationChanged = population != this.lastValues[0];
            // The tier icon, population text and trend change only when signal 0 differs from the
            // last value shown.
            if (populationChanged)
            {
                OptionsPanel view = this.panel;
                int shown_level = view.tierIcon.currentIndex;
                byte level = CityManager.cityTier();
                if (level != shown_level)
                {
                    view.tierIcon.setIndex(level);
                }
                int amount = CityManager.getInstance().signals.getValue((byte)0);
                view.populationText.setText(NetworkPlanner.formatMoney(amount, false));

                OptionsPanel view2 = this.panel;
                int shown_class = view2.populationTrend.currentIndex;
                int value_class = CityManager.getInstance().classifyValue((byte)0);
                Element tail = view2.populationTrend;
                // A classification of -1 disables the trend element and leaves its index
                // unchanged.
                tail.setEnabled(value_class != -1);
                if (value_class != shown_class && value_class != -1)
                {
                    view2.populationTrend.setIndex(value_class);
                }
                this.lastValues[0] = population;
            }

            // Highlight one of the three rows depending on the reading
            OptionsPanel view = this.panel;
            int reading = CityManager.getInstance().signals.getValue((byte)1);
            ObjectGraphReader reader = view.context.source;
            SpriteSheet active_tiles = (SpriteSheet)reader.getObjectAt(279);
            SpriteSheet idle_tiles = (SpriteSheet)reader.getObjectAt(280);
            int active_row;
            // A reading below 85 highlights row 2, 85..169 highlights row 0, and 170 or above
            // highlights row 1. A reading of 100 highlights row 0.
            if (reading < 85)
            {
                active_row = 2;
            }
            else if (reading < 170)
            {
                active_row = 0;
            }
            else
            {
                active_row = 1;
            }
            for (int i = 0; i < 3; i++)
            {
                FrameSprite row = view.rows[i];
                row.tiles = (i == active_row) ? active_tiles : idle_tiles;
                // Setting the current index again makes the row show that frame from its newly
                // assigned sheet.
                row.setIndex(row.currentIndex);
            }

            OptionsPanel percent_view = this.panel;
            int percent = Game.getInstance().budget.rate;
            // The text is rebuilt only when the rate differs from the value cached in the panel. A
            // rate of 7, for example, is shown as "7%".
            if (percent_view.lastValue != percent)
            {
                ShortString text = new ShortString(percent);
                text.concat(ValueTracker.encodeString("%"));
                percent_view.rateText.setText(text);
                percent_view.lastValue = percent;
            }

            for (int i = 2; i <= 4; i++)
            {
                int value = CityManager.getInstance().signals.getValue((byte)i);
                // These meters are redrawn when population changed, when their own value changed,
                // or when population is 0, so an empty city refreshes them on every call.
                if (populationChanged || (value != this.lastValues[i]) || population == 0)
                {
                    ViewBinding meter = this.meters[i - 2];
                    OptionsPanel target = this.panel;
                    if (value == -1)
                    {
                        target.populationText.setText(NetworkPlanner.formatMoney(0, false));
                    }
                    else
                    {
                        meter.owner.setValue(value);
                    }
                    this.lastValues[i] = value;
                }
            }

            for (int i = 9; i <= 12; i++)
            {
                if (milestone)
                {
                    OptionsPanel cells = this.panel;
                    byte cell = (byte)i;
                    // Figures 9..12 use trend slots 4..7.
                    cells.showTrend(cell, cell - 9 + 4);
                    int count;
                    if ((count = CityManager.getInstance().signals.getValue((byte)i)) != this.lastValues[i])
                    {
                        this.setMeterAlt(i, count);
                    }
                }
                else
                {
                    this.setMeterAlt(i, -1);
                }
            }
        }
    }

    /** True while the info bar is hidden. */
    public final boolean isBarHidden()
    {
        // Hidden is read from the bar sprite's visibility, not from the collapsed flag.
        return !panel.barSprite.isShowing();
    }

    /**
     * Enables or disables the panel. Unless {@code reset} is set, a state
     * change reverses the remaining slide distance.
     */
    public final void setState(boolean active, boolean reset)
    {
        if ((this.panel.collapsed != active) && !reset)
        {
            // Reverses a slide that is under way: with 40 remaining, the timer becomes 110.
            // Passing the current state, or setting reset, leaves the timer unchanged.
            this.timer = 150 - this.timer;
        }
        this.panel.setCollapsed(active);
        this.game.layoutMapFrame();
        if (!active)
        {
            this.game.miniMap.setVisible(false);
            this.refreshStats();
        }
    }

    /**
     * Sets meter {@code figure - 2} for figures 5..8.
     */
    private void setMeter(int figure, int value)
    {
        // Figure 5 goes to meter 3 and figure 8 to meter 6. The stored value lets refreshStats
        // skip figures that have not changed.
        this.meters[figure + 3 - 5].owner.setValue(value);
        this.lastValues[figure] = value;
    }

    /**
     * Sets meter {@code figure - 2} for figures 9..12.
     */
    private void setMeterAlt(int figure, int value)
    {
        // Figure 9 goes to meter 7 and figure 12 to meter 10, the last of the 11 meters.
        this.meters[figure + 3 + 4 - 9].owner.setValue(value);
        this.lastValues[figure] = value;
    }
}
