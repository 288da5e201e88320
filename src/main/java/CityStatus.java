/**
 * Tracks a scenario's goal stage and decides whether its goals are met. The goal data is an int
 * array at object 0 of data. Stats 5..10 hold three mask/value pairs for the first stage and
 * 11..16 hold three pairs for the second, and statValue returns the value whose mask covers a goal
 * bit. updateFlags sets a flags bit for each kind of goal present, and isWon then checks each
 * flagged kind through checkRequirement. state selects the stage, and state 5 makes both hasStat
 * and isWon false.
 */
public final class CityStatus
{

    public CityStatus()
    {
        // State 2 is not one of the later-stage states 1, 3 and 4, so a new status reads
        // first-stage stats. A goalMode of -1 makes index goals lower bounds.
        this.state = 2;
        this.goalMode = -1;
    }

    public final boolean pastFirstGoals()
    {
        return (this.state == 3) || (this.state == 1) || (this.state == 4);
    }

    public final boolean usesSecondGoals()
    {
        return (pastFirstGoals()) || (this.state == 4);
    }

    public final boolean isWon()
    {
        // Wins only outside state 5, and only if the funds goal (flag 4) and building goal (flag
        // 8) hold whenever they are flagged. The per-index goals and the type-2 goal are checked
        // next.
        if ((this.state != 5) && ((!hasFlag((byte)4)) || (checkRequirement((byte)4, (byte)-1)))
                && ((!hasFlag((byte)8)) || (checkRequirement((byte)8, (byte)-1))))
        {
            for (int i = 0; i < 13; i++)
            {
                // A single index that has a stat but misses its target fails the win.
                if (hasStat(bitForIndex((byte)i)) && !checkRequirement((byte)1, (byte)i))
                {
                    return false;
                }
            }

            return ((!hasFlag((byte)2)) || (checkRequirement((byte)2, (byte)-1)));
        }

        return false;
    }

    public final int getGoalKind()
    {
        // Stage split: the goal kind is stat 27 in the first stage and 40 in the second. The limit
        // (28/41) and the reward building (29/42) use the same split.
        return readStat(usesSecondGoals() ? 40 : 27);
    }

    public final int getGoalLimit()
    {
        return readStat(usesSecondGoals() ? 41 : 28);
    }

    public final boolean hasSecondGoals()
    {
        // -127 is the "absent" marker for stats throughout this class.
        return readStat(12) != -127;
    }

    public final boolean hasStat(int bit)
    {
        // Outside state 5, a goal exists only when some mask pair of the current stage covers the
        // bit.
        return (this.state != 5) && (statValue(bit) != -127);
    }

    /**
     * Maps goal indices to single mask bits: 5..12 give 1..128, 0 gives 256 and 1 gives 512. Any
     * other index gives -1.
     */
    public static int bitForIndex(byte index)
    {
        switch (index)
        {
        case 5:
            return 1;
        case 6:
            return 2;
        case 7:
            return 4;
        case 8:
            return 8;
        case 9:
            return 16;
        case 10:
            return 32;
        case 11:
            return 64;
        case 12:
            return 128;
        case 0:
            return 256;
        case 1:
            return 512;
        }

        return -1;
    }

    public final int statValue(int bit)
    {
        // The three pairs are tried in order, and the first mask that contains every bit of bit
        // wins. Example in the first stage: stat 5 = 0 and stat 7 = 768, so bit 512 fails the
        // first pair, matches 768 & 512 and returns stat 8. If no pair matches, the result is
        // -127.
        if (usesSecondGoals())
        {
            if ((readStat(11) & bit) == bit)
            {
                return readStat(12);
            }
            if ((readStat(13) & bit) == bit)
            {
                return readStat(14);
            }
            if ((readStat(15) & bit) == bit)
            {
                return readStat(16);
            }
        }
        else {
            if ((readStat(5) & bit) == bit)
            {
                return readStat(6);
            }
            if ((readStat(7) & bit) == bit)
            {
                return readStat(8);
            }
            if ((readStat(9) & bit) == bit)
            {
                return readStat(10);
            }
        }

        return -127;
    }

    public final boolean checkRequirement(byte type, byte index)
    {
        // A type whose flag is not set fails at once.
        if (hasFlag(type))
        {
            if (type == 4)
            {
                // The goal is met when funds minus pending costs reach it. Example: goal 5000,
                // funds 6000 and pending 1500 leave 4500, so the goal is not met.
                int fundsGoal = statValue(2048);

                Budget budget = Game.getInstance().budget;
                return fundsGoal <= budget.funds - budget.pendingCost;
            }
            else if (type == 1)
            {
                int required = statValue(bitForIndex(index));
                int current = CityModel.getInstance().map.signals.getValue(index);
                // goalMode 8 turns the target into an upper limit on the signal; any other mode
                // makes it a lower bound.
                boolean atLeast = goalMode != 8;
                return atLeast ? (required <= current) : (required >= current);
            }

            if (type == 8)
            {
                // Scans the entities until one is a building whose type equals the byte stored
                // under mask bit 4096. An empty or exhausted list fails.
                DataHolder holder = new DataHolder(CityManager.getInstance().entities);
                byte wantedType = (byte)statValue(4096);
                Entity entity;
                do
                {
                    if (!holder.data.hasNext()) {
                        return false;
                    }
                }
                while (!(entity = (Entity)holder.data.next()).isBuilding() || ((CityBuilding)entity).type != wantedType);

                return true;
            }

            if (type == 2)
            {
                // The type-2 goal fails if any active building has a deficient branch, or if any
                // building in the three zone cursors is pending.
                CityModel model = CityModel.getInstance();

                ObjectList buildings = model.map.allBuildings;

                for (int l = 0; l < buildings.size; l++)
                {
                    CityBuilding building = (CityBuilding)buildings.get(l);

                    if (building.active && building.hasDeficientBranch())
                    {
                        return false;
                    }
                }

                for (int zone = 0; zone < 3; zone++)
                {
                    NodeIterator iterator = model.grid.buildingCursors[(byte)zone];
                    // The cursor is shared state on the grid, so it is rewound to its list head
                    // before each scan.
                    iterator.current = null;
                    iterator.next = iterator.list.head;

                    while (iterator.hasNext()) {
                        if (((Building)iterator.next()).isPending())
                        {
                            return false;
                        }
                    }
                }

                return true;
            }
        }

        return false;
    }

    public final void updateFlags(PlacementController disasters)
    {
        // Flags are only ORed in here and this method never clears them. Bit 1 means an index goal
        // exists, 4 a funds goal, 8 a building goal, and 2 means the controller is enabled.
        for (int i = 0; i <= 12; i++)
        {
            if (hasStat(bitForIndex((byte)i)))
            {
                flags |= 1;
            }
        }
        if (hasStat(2048))
        {
            flags |= 4;
        }

        if (hasStat(4096))
        {
            flags |= 8;
        }

        if (disasters.enabled)
        {
            flags |= 2;
        }
    }

    /** Sets up the scenario's goal queue: a mission scenario (goal kind 3) queues its goals */
    public final void apply(StatsTracker queue)
    {
        // Only goal kind 3 changes the queue, setting its count to 3; any other kind leaves it
        // untouched.
        if (getGoalKind() == 3)
        {
            queue.count = 3;
        }
    }

    public final boolean hasFlag(byte flag)
    {
        // Every bit of flag must be set, not just one of them.
        return (flags & flag) == flag;
    }

    /** The building a won stage hands over to place; -127 for none */
    public final int getRewardBuilding()
    {
        return readStat(usesSecondGoals() ? 42 : 29);
    }

    public final int readStat(int index)
    {
        // Assumes object 0 of data is the stat array; the index is not range-checked.
        return ((IntArrayList)data.getObjectAt(0)).items[index];
    }

    /**
     * Stage selector: 1, 3 and 4 read second-stage stats, 5 disables goals, and any other value
     * reads first-stage stats.
     */
    public byte state;

    /** The scenario played (0..8) */
    public int selectedIndex;

    /**
     * 8 makes index goals upper limits; any other value makes them lower bounds.
     */
    public int goalMode;

    public int flags;
    public ObjectGraphReader data;
    public ChannelState resource;
}
