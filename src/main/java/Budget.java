/**
 * Tracks city money: funds, costs reserved by addCost, five spending categories and loan state.
 * onTick credits income from computeIncome and pays a share of the unpaid spending. onPeriodEnd
 * pays the rest and resets paidThisMonth. Once the city is ready, it also advances loan repayments
 * and raises yearly warnings while the balance stays negative. Funds changes in this class go
 * through setBalance, which clamps funds and records when debt starts and ends.
 */
public final class Budget extends EmptyListener
{

    public int funds;

    public int pendingCost;

    public int amounts[];

    /**
     * Part of total() already taken from funds this period; onPeriodEnd resets it to 0.
     */
    public int paidThisMonth;

    public int rate;

    public int debtRecoveries;

    public ModeSettings loans;

    public Budget()
    {
        amounts = null;
        funds = 25000;
        amounts = new int[5];
        rate = 9;
        loans = new ModeSettings();
        for(int i = 0; i < 5; i++)
        {
            amounts[i] = 0;
        }

    }

    public final void onTick()
    {
        setBalance(computeIncome() + funds);
        // Spreads the unpaid spending over the ticks left before tick 10. With total 1000, 400
        // already paid and the clock at tick 4, the payment is 600 / 6 = 100. Remainders lost to
        // integer division are paid at period end.
        int payment = (total() - paidThisMonth) / (10 - ((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.ticks);
        paidThisMonth += payment;
        setBalance((-payment) + funds);
    }

    public final void onPeriodEnd()
    {
        setBalance(-(total() - paidThisMonth) + funds);
        paidThisMonth = 0;
        if(((GameMain)simcitydeluxe.game.main).state.cityStart.ready)
        {
            ModeSettings modesettings = loans;
            int balance = funds - pendingCost;
            Game game = ((GameMain)simcitydeluxe.game.main).state.cityStart.session;
            int repaid = 0;
            // Each active loan slot pays a fixed fee each period: 200, 500 or 1000.
            for(int k = 0; k < 3; k++)
            {
                if(!modesettings.isActive(k))
                    continue;
                int fee = 0;
                switch(k)
                {
                case 0:
                    fee = 200;
                    break;

                case 1:
                    fee = 500;
                    break;

                case 2:
                    fee = 1000;
                    break;
                }
                modesettings.repaymentLeft[k] -= fee;
                // A loan finishes only when its remaining repayment reaches exactly 0. Setting it
                // to -1 marks it done, and the current period is recorded.
                if(modesettings.repaymentLeft[k] == 0)
                {
                    repaid += fee;
                    modesettings.repaymentLeft[k] = -1;
                    modesettings.finishedAt[k] = ((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.periods;
                }
            }

            // Takes the finished loans' fees out of category 4, so total() is lower in later
            // periods.
            if(repaid > 0)
                ((GameMain)simcitydeluxe.game.main).state.cityStart.session.budget.addAmount(-repaid, (byte)4);
            // The warning step fires when the periods since debtStart are a positive multiple of
            // 12. With debtStart 5, it fires at 17, 29 and so on.
            int month;
            // A yearly step while the balance stays negative
            if(balance < 0 && modesettings.debtStart != -1 && (month = game.clock.periods) > modesettings.debtStart && (month - modesettings.debtStart) % 12 == 0)
            {
                // The level rises with each warning: 2, then 3, then 4.
                modesettings.level = 2 + modesettings.warnings;
                modesettings.warnings++;
                ModeSettings.showWarning();
                if(modesettings.warnings == 3)
                {
                    ((GameMain)simcitydeluxe.game.main).state.sound.playTrack(6);
                }
            }
        }
    }

    public final boolean addCost(int cost)
    {
        pendingCost += cost;
        // The cost stays reserved even when this returns false, which happens when the effective
        // balance falls below the floor that setBalance clamps to.
        return funds - pendingCost >= -99999999;
    }

    public final boolean isOverdrawn()
    {
        return funds - pendingCost < 0;
    }

    public final void setBalance(int balance)
    {
        int previous = funds;
        funds = 99999999 >= balance ? balance : 99999999;
        funds = -99999999 <= funds ? funds : -99999999;
        ModeSettings modesettings = loans;
        // Leaving debt resets warnings and debtStart. Entering debt records the period only the
        // first time, so yearly warnings count from the start of the debt.
        if(funds - pendingCost >= 0)
        {
            modesettings.warnings = 0;
            modesettings.debtStart = -1;
        } else
        if(modesettings.debtStart == -1)
            modesettings.debtStart = ((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.periods;
        // A recovery counts only when funds alone cross from negative to non-negative; pending
        // costs are ignored. The fifth recovery unlocks achievement 5, once.
        if(funds >= 0 && previous < 0)
        {
            debtRecoveries++;
            if(debtRecoveries == 5)
                SharedHolder.getInstance().achievements.unlock(5);
        }
    }

    public final void addAmount(int amount, byte category)
    {
        amounts[category] += amount;
    }

    public final int computeIncome()
    {
        int population = CityManager.getInstance().signals.getValue((byte)0);
        int j = 0;
        if(((GameMain)simcitydeluxe.game.main).state.cityStart.session.mode.isSpecialMode())
        {
            if(((GameMain)simcitydeluxe.game.main).state.levelSetting.level == 5)
                j = 5;
            else
                j = 0;
        }
        // The multiplier is 15, or 10 in special mode at level 5. Signal value 20000 at rate 9
        // gives 15 * 20000 * 9 / 10000 = 270, or 180 with the lower multiplier.
        return ((15 - j) * population * rate) / 10000;
    }

    public final int total()
    {
        int i = 0;
        for(int j = 0; j < 5; j++)
            i += amounts[j];

        return i;
    }
}
