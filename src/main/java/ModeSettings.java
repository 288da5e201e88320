/** The city's loans and debt warnings. */
public final class ModeSettings {
    /**
     * Indexed by loan 0..2. For example, loan 1 pays 25000 into the funds and costs 500 a month.
     */
    private static final int[] FEES = {200, 500, 1000}, AMOUNTS = {10000, 25000, 50000};
    /** The months a loan is paid back over. */
    public static final int MONTHS = 60;
    /** Saved: repayment left per loan (-1 = not running), the month each was paid back (-1 = never), times taken. */
    public int[] repaymentLeft = {-1, -1, -1}, finishedAt = {-1, -1, -1}, timesTaken = new int[3];
    /** Saved: loans taken in all. */
    public int loansTaken;
    /** Month the balance went negative (-1 = not in debt), yearly warnings given, warning level. */
    public int debtStart = -1, warnings, level;
    /** The debt dialog's sub-mode; the balance before the last build. */
    public int mode = -1, lastBalance;

    public final boolean isActive(int k) {
        // Both 0 (paid back) and -1 (never taken) count as not running.
        return this.repaymentLeft[k] > 0;
    }

    /** Loan k can be taken: it is not running. */
    public final boolean canTake(int k) {
        // So a loan that has been paid back can be taken again.
        return !isActive(k);
    }

    /** Loan k was taken and paid back before. */
    public final boolean wasRepaid(int k) {
        return this.finishedAt[k] >= 0;
    }

    /** How many loans can be taken now. */
    public final int getCount() {
        int n = 0;
        for (int k = 0; k < 3; k++) {
            if (canTake(k)) {
                n++;
            }
        }
        return n;
    }

    /** Takes loan k: its amount is added to the funds and its payment to the monthly expenses. */
    public final void take(int k) {
        Budget budget = Game.getInstance().budget;
        // Total to repay is fee times months. For loan 1 that is 500 * 60 = 30000 for 25000
        // borrowed.
        this.repaymentLeft[k] = FEES[k] * MONTHS;
        this.timesTaken[k]++;
        this.loansTaken++;
        budget.setBalance(budget.funds + AMOUNTS[k]);
        budget.addAmount(FEES[k], (byte) 4);
    }

    /** A yearly debt warning: the dialog shows the warning level. */
    public static void showWarning() {
        ModeSettings s = Game.getInstance().budget.loans;
        // The dialog reads its sub-mode from mode, so the level is copied there before opening.
        s.mode = s.level;
        openDialog();
    }

    /** Opens the debt dialog (event mode 2) in its current sub-mode. */
    public static void openDialog() {
        // Only queues the mode. The switch happens wherever pendingMode is read.
        Game.getInstance().mode.pendingMode = 2;
    }
}
