public final class Budget extends EmptyListener
{

    public int limit;

    public int spent;

    public int amounts[];

    public int accrued;

    public int rate;

    public int counter;

    public ModeSettings bonus;

    public Budget()
    {
        amounts = null;
        limit = 25000;
        amounts = new int[5];
        rate = 9;
        bonus = new ModeSettings();
        for(int i = 0; i < 5; i++)
        {
            amounts[i] = 0;
        }

    }

    public final void onTick()
    {
        setBalance(computeRate() + limit);
        int i = (total() - accrued) / (10 - ((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.ticks);
        accrued += i;
        setBalance((-i) + limit);
    }

    public final void onPeriodEnd()
    {
        setBalance(-(total() - accrued) + limit);
        accrued = 0;
        if(((GameMain)simcitydeluxe.game.main).state.cityStart.ready)
        {
            ModeSettings modesettings = bonus;
            int i = limit - spent;
            Game game = ((GameMain)simcitydeluxe.game.main).state.cityStart.session;
            int j = 0;
            for(int k = 0; k < 3; k++)
            {
                int l = k;
                if(!modesettings.isActive(k))
                    continue;
                int i1 = 0;
                switch(k)
                {
                case 0:
                    i1 = 200;
                    break;

                case 1:
                    i1 = 500;
                    break;

                case 2:
                    i1 = 1000;
                    break;
                }
                modesettings.timers[l] -= i1;
                if(modesettings.timers[l] == 0)
                {
                    j += i1;
                    modesettings.timers[l] = -1;
                    modesettings.finishedAt[l] = ((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.periods;
                }
            }

            if(j > 0)
                ((GameMain)simcitydeluxe.game.main).state.cityStart.session.budget.addAmount(-j, (byte)4);
            int j1;
            // A yearly step while the balance stays negative
            if(i < 0 && modesettings.debtStart != -1 && (j1 = game.clock.periods) > modesettings.debtStart && (j1 - modesettings.debtStart) % 12 == 0)
            {
                modesettings.level = 2 + modesettings.warnings;
                modesettings.warnings++;
                ModeSettings.refresh();
                boolean flag;
                if(modesettings.warnings == 3)
                    flag = true;
                else
                    flag = false;
                if(flag)
                {
                    InputHandler animator;
                    (animator = ((GameMain)simcitydeluxe.game.main).state.sound).playTrack(6);
                }
            }
        }
    }

    public final boolean spend(int i)
    {
        spent += i;
        boolean flag;
        flag = limit - spent >= -99999999;
        return flag;
    }

    public final boolean isOverdrawn()
    {
        boolean flag;
        flag = limit - spent < 0;
        return flag;
    }

    public final void setBalance(int i)
    {
        int j = limit;
        limit = 99999999 >= i ? i : 99999999;
        limit = -99999999 <= limit ? limit : -99999999;
        ModeSettings modesettings = bonus;
        if(limit - spent >= 0)
        {
            modesettings.warnings = 0;
            modesettings.debtStart = -1;
        } else
        if(modesettings.debtStart == -1)
            modesettings.debtStart = ((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.periods;
        if(limit >= 0 && j < 0)
        {
            counter++;
            if(counter == 5)
                SharedHolder.getInstance().achievements.trigger(5);
        }
    }

    public final void addAmount(int i, byte index)
    {
        amounts[index] += i;
    }

    public final int computeRate()
    {
        int i = CityManager.getInstance().signals.getValue((byte)0);
        int j = 0;
        if(((GameMain)simcitydeluxe.game.main).state.cityStart.session.mode.isSpecialMode())
        {
            if(((GameMain)simcitydeluxe.game.main).state.levelSetting.level == 5)
                j = 5;
            else
                j = 0;
        }
        return ((15 - j) * i * rate) / 10000;
    }

    public final int total()
    {
        int i = 0;
        for(int j = 0; j < 5; j++)
            i += amounts[j];

        return i;
    }

    public final void add(int i, byte index)
    {
        addAmount(i, index);
    }

    public final void modifyBudget(int i, byte index)
    {
        addAmount(i, index);
    }

    /** A building placed adds its upkeep to its category */
    public final void record(int i, byte index)
    {
        addAmount(i, index);
    }

    public final boolean addCost(int i)
    {
        return spend(i);
    }

    public final void settle(int i)
    {
        setBalance(i);
    }

    public final void charge(int i, byte index)
    {
        addAmount(i, index);
    }
}
