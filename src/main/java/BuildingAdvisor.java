/**
 * Recomputes the availability of each cell from the building counts and
 * city figures, and reports cells that become unavailable.
 */
public final class BuildingAdvisor extends StepController2
{
    /** Count per building type 88..119. */
    private int[] buildingCounts = null;
    private int funds;
    private int income;
    private int demand;
    /** Number of special tiles in the central map area. */
    private int waterCount;

    public BuildingAdvisor(GameScreen main)
    {
        super(main, 9);
        this.buildingCounts = new int[32];
        this.view = new ZoneView(this);
        this.resetCounters();
    }

    public final void onFrame(int i, int i1)
    {
        if (((GameMain)simcitydeluxe.game.main).state.cityStart.isContinuable())
        {
            this.resetCounters();
            DataHolder it = new DataHolder(CityManager.getInstance().entities);
            while (it.data.hasNext())
            {
                Entity entity;
                byte type;
                if ((entity = (Entity)it.data.next()).isBuilding()
                    && (type = ((CityBuilding)entity).type) >= 88
                    && type <= 119)
                {
                    int[] counts = this.buildingCounts;
                    byte b;
                    int count = counts[b = (byte)(type - 88)] + 1;
                    counts[b] = count;
                }
            }

            this.funds = CityModel.getInstance().map.signals.getValue((byte)0);
            BuildingGrid grid = ((GameMain)simcitydeluxe.game.main).state.cityStart.city.grid;
            this.income = grid.sumByType((byte)1, (byte)2);
            this.demand = grid.sumByType((byte)2, (byte)1);

            TileMap map = TileMap.getCurrent();
            for (int x = 84; x < 168; x++)
            for (int y = 42; y < 126; y++)
                if (TileCoord.isWater(map.getTile(x, y))) {
                    ++this.waterCount;
                }

            int rows = current.itemCount;
            AchievementTracker states = SharedHolder.getInstance().achievements;
            SaveBuffer popup = ((GameMain)simcitydeluxe.game.main).state.cityStart.saveBuffer;
            for (int i2 = 0; i2 < rows; i2++)
            {
                byte row = (byte)i2;
                int count = this.slotsList[i2].itemCount;
                for (int i3 = 0; i3 < count; i3++)
                {
                    byte cellState;
                    if ((cellState = this.getCell(row, i3)) != 2 && cellState != 3)
                    {
                        boolean allowed;
                        int cell = i3;
                        if (((GameMain)simcitydeluxe.game.main).state.cityStart.busy) {
                            allowed = false;
                        } else {
                            boolean zoned = false;
                            if (((GameMain)simcitydeluxe.game.main).state.cityStart.isScenario())
                            {
                                zoned = ((GameMain)simcitydeluxe.game.main).state.playState.canPlace((byte)0, row, i3);
                            }
                            if (zoned) {
                                allowed = true;
                            } else if (!isZoneable(row, cell)) {
                                allowed = false;
                            } else {
                                if (row == 2) {
                                    cell--;
                                }
                                int money = this.funds;
                                switch (((GameMain)simcitydeluxe.game.main).state.cityStart.buildingTypes.getType(row - 1 + 4, cell))
                                {
                                case 93:
                                    if (money > 60000 && this.buildingCounts[2] >= 6) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 94:
                                    if (money <= 100000) {
                                        allowed = true;
                                    } else {
                                        allowed = false;
                                    }
                                    break;
                                case 96:
                                    if (money > 35000 && this.waterCount >= 150 && this.buildingCounts[7] >= 2) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 97:
                                    if (money <= 75000 || this.demand < 100)
                                        allowed = true;
                                    else {
                                        allowed = false;
                                    }
                                    break;
                                case 98:
                                    if (money > 100000 && this.income >= 100) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 104:
                                    if (money > 35000 && this.buildingCounts[14] >= 2 && this.buildingCounts[15] > 0) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 105:
                                    if (money > 50000 && this.buildingCounts[15] >= 2 && this.buildingCounts[16] > 0) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 106:
                                    if (money > 75000 && this.buildingCounts[16] >= 2 && this.buildingCounts[17] > 0) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 108:
                                    if (money > 40000 && this.buildingCounts[19] >= 3) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 109:
                                    if (money > 60000 && this.buildingCounts[20] >= 2) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 112:
                                    if (money > 25000 && this.buildingCounts[1] >= 3) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 113:
                                    if (money > 20000 && this.buildingCounts[23] > 0) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 114:
                                    if (money > 40000 && this.buildingCounts[22] >= 3) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                case 118:
                                    if (money > 75000 && this.buildingCounts[27] > 0 && this.buildingCounts[29] > 0) {
                                        allowed = false;
                                    } else {
                                        allowed = true;
                                    }
                                    break;
                                default:
                                    allowed = false;
                                }
                            }
                        }
                        if (allowed) {
                            this.setCell(row, i3, (byte)1);
                        } else if (cellState == 1) {
                            this.setCell(row, i3, (byte)2);
                            if (!popup.contains((byte)1)) {
                                states.unlock(8);
                            }
                            this.owner.setMode((byte)12);
                        } else if (cellState == 0) {
                            this.setCell(row, i3, (byte)3);
                        }
                    }
                }
            }
        }
        super.onFrame(i, i1);
    }

    /**
     * Row 0, row 8 and the first cell of row 2 are never zoneable.
     */
    public static boolean isZoneable(byte g, int i)
    {
        return (g > 0) && (g != 8) && ((g != 2) || (i != 0));
    }

    public final byte getMode()
    {
        return 0;
    }

    /**
     * Before advancing, a current cell in state 2 is moved to state 3.
     */
    public final void advance(boolean z)
    {
        int cur = current.selectedIndex;
        int index = currentIndex();
        if (this.getCell(cur, index) == 2)
        {
            this.setCell(cur, index, (byte)3);
        }
        super.advance(z);
    }

    private void resetCounters()
    {
        for (int i = 0; i < 32; this.buildingCounts[i] = 0, i++);
        this.funds = 0;
        this.income = 0;
        this.demand = 0;
        this.waterCount = 0;
    }

    public final int getCount()
    {
        return 9;
    }
}
