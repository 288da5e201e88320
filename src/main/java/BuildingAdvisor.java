/**
 * Recomputes the availability of each cell from the building counts and
 * city figures, and reports cells that become available.
 */
public final class BuildingAdvisor extends StepController2
{
    /** Count per building type 88..119. */
    private int[] buildingCounts = null;
    /**
     * Read from signal 0 on each recompute. Every rule below compares it with a strict
     * greater-than, so a population exactly at a threshold still leaves the cell locked.
     */
    private int population;
    /**
     * Sum that the grid returns for the argument pair (1, 2). Type 98 needs it to be at least 100.
     */
    private int denseShopArea;
    /**
     * Sum that the grid returns for the argument pair (2, 1). Type 97 needs it to be at least 100.
     */
    private int mediumIndustryArea;
    /** Number of special tiles in the central map area. */
    private int waterCount;

    public BuildingAdvisor(GameScreen main)
    {
        // The 9 passed here is the same count that getCount returns.
        super(main, 9);
        // One counter per type 88..119 inclusive, 32 in all, indexed by type minus 88. Type 90,
        // for example, lands in index 2.
        this.buildingCounts = new int[32];
        this.view = new ZoneView(this);
        this.resetCounters();
    }

    public final void onFrame(int time, int delta)
    {
        // Figures and cells are recomputed only while the city start reports itself continuable.
        // Otherwise cells keep their states and only the superclass frame runs.
        if (((GameMain)simcitydeluxe.game.main).state.cityStart.isContinuable())
        {
            // The counters below are only ever incremented, so they must be zeroed before each
            // pass or the previous frame's figures would add up.
            this.resetCounters();
            DataHolder it = new DataHolder(CityManager.getInstance().entities);
            while (it.data.hasNext())
            {
                Entity entity;
                byte type;
                // The cast to CityBuilding happens only after isBuilding succeeds. Types outside
                // 88..119 are skipped, which keeps the counter index within 0..31.
                if ((entity = (Entity)it.data.next()).isBuilding()
                    && (type = ((CityBuilding)entity).type) >= 88
                    && type <= 119)
                {
                    ++this.buildingCounts[type - 88];
                }
            }

            this.population = CityModel.getInstance().map.signals.getValue((byte)0);
            BuildingGrid grid = ((GameMain)simcitydeluxe.game.main).state.cityStart.city.grid;
            this.denseShopArea = grid.sumByType((byte)1, (byte)2);
            this.mediumIndustryArea = grid.sumByType((byte)2, (byte)1);

            TileMap map = TileMap.getCurrent();
            // Scans the 84 by 84 square x 84..167, y 42..125 (7056 tiles) and counts water tiles.
            // Type 96 needs at least 150 of them.
            for (int x = 84; x < 168; x++)
            for (int y = 42; y < 126; y++)
                if (TileCoord.isWater(map.getTile(x, y))) {
                    ++this.waterCount;
                }

            int rows = categories.itemCount;
            AchievementTracker achievements = SharedHolder.getInstance().achievements;
            SaveBuffer cells = ((GameMain)simcitydeluxe.game.main).state.cityStart.saveBuffer;
            for (int i2 = 0; i2 < rows; i2++)
            {
                byte row = (byte)i2;
                int count = this.itemLists[i2].itemCount;
                for (int item = 0; item < count; item++)
                {
                    byte cellState;
                    // Cells already in state 2 or 3 are never re-examined, so a cell that has left
                    // the locked state stays available even if the figures later drop.
                    if ((cellState = this.getCell(row, item)) != 2 && cellState != 3)
                    {
                        boolean locked;
                        int typeIndex = item;
                        // While the city start is busy, every cell counts as unlocked.
                        if (((GameMain)simcitydeluxe.game.main).state.cityStart.busy) {
                            locked = false;
                        } else {
                            boolean scenarioLocks = false;
                            // In a scenario, a true result from canPlace locks the cell whatever
                            // the figures are.
                            if (((GameMain)simcitydeluxe.game.main).state.cityStart.isScenario())
                            {
                                scenarioLocks = ((GameMain)simcitydeluxe.game.main).state.playState.canPlace((byte)0, row, item);
                            }
                            if (scenarioLocks) {
                                locked = true;
                            } else if (!isBuilding(row, typeIndex)) {
                                locked = false;
                            } else {
                                // Row 2 begins with a non-building cell, so its item 1 reads type
                                // index 0 of that row's table.
                                if (row == 2) {
                                    typeIndex--;
                                }
                                int people = this.population;
                                // The type table is chosen as row plus 3, so row 1 reads table 4.
                                switch (((GameMain)simcitydeluxe.game.main).state.cityStart.buildingTypes.getType(row - 1 + 4, typeIndex))
                                {
                                case 93:
                                    // Index 2 counts type 90. Six or more of them plus more than
                                    // 60000 people unlock type 93.
                                    if (people > 60000 && this.buildingCounts[2] >= 6) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 94:
                                    // At exactly 100000 people the cell stays locked; at 100001 it
                                    // unlocks.
                                    if (people <= 100000) {
                                        locked = true;
                                    } else {
                                        locked = false;
                                    }
                                    break;
                                case 96:
                                    if (people > 35000 && this.waterCount >= 150 && this.buildingCounts[7] >= 2) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 97:
                                    // Written in negated form: the cell is locked when people are
                                    // at most 75000 or the area is below 100.
                                    if (people <= 75000 || this.mediumIndustryArea < 100)
                                        locked = true;
                                    else {
                                        locked = false;
                                    }
                                    break;
                                case 98:
                                    if (people > 100000 && this.denseShopArea >= 100) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 104:
                                    // Indices 14 and 15 count types 102 and 103. Type 104 needs
                                    // two of the first and at least one of the second.
                                    if (people > 35000 && this.buildingCounts[14] >= 2 && this.buildingCounts[15] > 0) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 105:
                                    if (people > 50000 && this.buildingCounts[15] >= 2 && this.buildingCounts[16] > 0) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 106:
                                    if (people > 75000 && this.buildingCounts[16] >= 2 && this.buildingCounts[17] > 0) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 108:
                                    if (people > 40000 && this.buildingCounts[19] >= 3) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 109:
                                    if (people > 60000 && this.buildingCounts[20] >= 2) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 112:
                                    // Index 1 counts type 89.
                                    if (people > 25000 && this.buildingCounts[1] >= 3) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 113:
                                    if (people > 20000 && this.buildingCounts[23] > 0) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 114:
                                    if (people > 40000 && this.buildingCounts[22] >= 3) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                case 118:
                                    // Indices 27 and 29 count types 115 and 117, and at least one
                                    // of each is required.
                                    if (people > 75000 && this.buildingCounts[27] > 0 && this.buildingCounts[29] > 0) {
                                        locked = false;
                                    } else {
                                        locked = true;
                                    }
                                    break;
                                // Any type without a rule here is unlocked.
                                default:
                                    locked = false;
                                }
                            }
                        }
                        // A locked cell is written as state 1, whatever state it held before.
                        if (locked) {
                            this.setCell(row, item, (byte)1);
                        } else if (cellState == 1) {
                            this.setCell(row, item, (byte)2);
                            if (!cells.contains((byte)1)) {
                                achievements.unlock(8);
                            }
                            this.owner.onEvent((byte)12);
                        } else if (cellState == 0) {
                            this.setCell(row, item, (byte)3);
                        }
                    }
                }
            }
        }
        // Runs on every frame, whether or not the figures were recomputed.
        super.onFrame(time, delta);
    }

    /**
     * Row 0, row 8 and the first cell of row 2 hold no building (the zones, the bulldozer, the road).
     */
    public static boolean isBuilding(byte category, int item)
    {
        // Example: (2, 0) and (8, any item) give false, while (2, 1) and (3, 0) give true.
        return (category > 0) && (category != 8) && ((category != 2) || (item != 0));
    }

    public final byte getMode()
    {
        // Always returns 0.
        return 0;
    }

    /**
     * Before advancing, a current cell in state 2 is moved to state 3.
     */
    public final void advance(boolean rowChanged)
    {
        // The cell is read before super.advance runs, so the change from state 2 to 3 applies to
        // the cell that was current before advancing.
        int category = categories.selectedIndex;
        int item = currentIndex();
        if (this.getCell(category, item) == 2)
        {
            this.setCell(category, item, (byte)3);
        }
        super.advance(rowChanged);
    }

    private void resetCounters()
    {
        // Zeroes all 32 counters. The loop body is empty because the update clause does the store.
        for (int i = 0; i < 32; this.buildingCounts[i] = 0, i++);
        this.population = 0;
        this.denseShopArea = 0;
        this.mediumIndustryArea = 0;
        this.waterCount = 0;
    }

    public final int getCount()
    {
        // Fixed at 9, the same count passed to the superclass constructor.
        return 9;
    }
}
