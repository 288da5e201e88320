/**
 * Keeps rolling histories of up to 12 samples for five tracked codes in two banks, one of computed
 * values and one of supplied totals. update picks the bank and slot through slotFor, takes the
 * current value from CityManager or the city grid, clamps it at zero and appends it. valueAt reads
 * a sample back and gives 0 past the end.
 */
public final class Tally {
    public int peakPopulation = 0;
    public IntArrayList[] history = null;
    public IntArrayList[] suppliedHistory = null;
    public int highRatingMonths;
    public int monthsSinceHigh;

    public Tally() {
        this.highRatingMonths = 0;
        this.monthsSinceHigh = -1;
        this.history = new IntArrayList[5];
        this.suppliedHistory = new IntArrayList[5];

        for (int i = 0; i < 5; i++) {
            this.history[i] = new IntArrayList();
            this.suppliedHistory[i] = new IntArrayList();
        }
    }

    public final int valueAt(byte index, int offset, boolean supplied) {
        IntArrayList list = this.slotFor(index, supplied);
        // Offsets count from the oldest kept sample, so once 12 are stored, offset 11 is the
        // newest.
        if (offset >= list.size) {
            return 0;
        }
        return list.items[offset];
    }

    public final void update(byte index, boolean supplied) {
        boolean isCode0 = index == 0;
        boolean isCode11 = index == 11;
        boolean isCode12 = index == 12;
        boolean isCode13 = index == 13;
        boolean isCode8 = index == 8;

        CityManager cityManager = CityManager.getInstance();
        IntArrayList list = this.slotFor(index, supplied);
        // The code 0 max population is fetched on every call, since code 0 stores it directly and
        // codes 13 and 8 scale it.
        int baseCount = CityModel.getInstance().grid.getMaxPopulation((byte)0);
        int value = 0;
        // In the supplied bank, codes 11 and 12 read totalFor with side 0 or 1, code 13 reads the
        // grid total for 13, and every other code reads the grid total for 8.
        if (supplied) {
            if (isCode11 || isCode12) {
                byte side = (byte)(isCode11 ? 0 : 1);
                value = cityManager.totalFor(side);
            } else if (isCode13) {
                value = CityModel.getInstance().grid.totalValue((byte)13);
            } else {
                value = CityModel.getInstance().grid.totalValue((byte)8);
            }
        } else if (isCode0) {
            value = baseCount;
        } else if (isCode11 || isCode12) {
            byte side = (byte)(isCode11 ? 0 : 1);
            value = cityManager.computeTotal(side);
        } else if (isCode13 || isCode8) {
            value = NetworkPlanner.scaleByLevel(index, baseCount);
        }

        // Negative results are stored as 0.
        if (value <= 0) {
            value = 0;
        }

        // Keeps at most the last 12 samples.
        list.add(value);
        // Removing position 0 drops the oldest sample, so the list stays ordered from oldest to
        // newest.
        if (list.size > 12) {
            list.removeAt(0);
        }
    }

    private IntArrayList slotFor(byte index, boolean supplied) {
        IntArrayList[] array = supplied ? this.suppliedHistory : this.history;
        byte slot;
        // Codes 0, 11, 12, 13 and 8 map to slots 0 to 4 in that order.
        if (index == 0) {
            slot = 0;
        } else if (index == 11) {
            slot = 1;
        } else if (index == 12) {
            slot = 2;
        } else if (index == 13) {
            slot = 3;
        } else {
            slot = (byte)(index == 8 ? 4 : 5);
        }

        return array[slot];
    }
}
