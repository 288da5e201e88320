public final class PlacementTool {
    
    public boolean active;
    public int selectedIndex;
    public byte[] discovered = null;
    public boolean[] unlockedFlags = null;
    public CityStatus target;
   
    public StatsTracker queue;
    public int startTime;

    public PlacementTool() {
        selectedIndex = -1;
        active = true;
        discovered = new byte[9];
        unlockedFlags = new boolean[9];
        queue = new StatsTracker();
    }

    public final boolean isReady() {
        if (target != null) {
            CityStatus obj = target;
            if (obj.data == null) {
                return false;
            }
            if (obj.data != null && obj.data.isReady()) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void reset() {
        ((GameMain) simcitydeluxe.game.main).state.cityStart.busy = false;
        if (target != null) {
            CityStatus obj = target;
            obj.data = null;
            if (obj.resource != null) {
                ImageCache.release(obj.resource);
                obj.resource = null;
            }
            target = null;
        }
    }
    
    public final boolean canPlace(byte terrainType, int x, int y) {
        byte type = (byte) target.selectedIndex;
        if (terrainType != 0) {
            if ((byte) x == 3) {
                if (y == 0) {
                    return true;
                }
                if (type == 8) {
                    boolean cheap =
                        (((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.placedCount < PlacementController.getPlacementLimit());
                    if ((y == 3 && !cheap) || (y == 2 && !cheap) || (y == 1)) {
                        return true;
                    }
                }
            }
        } else {
            if (type == 0) {
                if ((byte) x == 4 && y == 4) {
                    return true;
                }
            } else if (type == 6) {
                if ((byte) x == 7 && y == 2) {
                    return true;
                }
            } else if (type == 8) {
                if ((byte) x == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isUnlocked(int tabIndex) {
        switch (tabIndex) {
            case 0: case 1: case 2: return true;
            case 3: case 4: case 5:
                if (unlockedFlags[0] || unlockedFlags[1] || unlockedFlags[2]) return true;
                break;
                
            case 6: case 7: return unlockedFlags[5] || unlockedFlags[3] || unlockedFlags[4];
            case 8: return allFlagsSet();

            default: ;
        }
        return false;
    }
    
    public final boolean hasZone() {
        return target != null;
    }
    
    public final boolean canAfford() {
        Game simulation = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        if (target.getPopulation() == 2) {
            Budget budget = simulation.budget;
            return budget.limit - budget.spent <= target.getJobs();
        }
        if (target.getPopulation() == 3) {
            return queue.getRemaining() == 0;
        }
        return simulation.clock.periods - startTime >= target.getJobs();
    }

    public final boolean isDiscovered() {
        return discovered[target.selectedIndex] != 0;
    }

    public final boolean allFlagsSet() {
        boolean flag = true;
        for (int i1 = 0; i1 < 8; i1++) {
            if (!unlockedFlags[i1]) {
                flag = false;
            }
        }

        return flag;
    }
    
    public final boolean isFinished() {
        StatsTracker stats;
        if (target.isWon()) {
            stats = queue; 
            if (stats.count <= 0 || stats.isOverLimit()) {
                return true;
            }
        }
        return false;
    }

    public static byte getCategory(int index) {
        if (index == 8) {
            return 3;
        }
        if (index < 3) {
            return 0;
        }
        if (index < 6) {
            return 1;
        }
        return 2;
    }

    public final void applyChoice() {
        target.state = 1;
        int choice = target.selectedIndex;
        discovered[choice] = 1;
        unlockedFlags[choice] = true;
        selectedIndex = -1;
        AchievementTracker tracker = SharedHolder.getInstance().achievements;
        if (target.selectedIndex == 8) {
            tracker.unlock(14);
        } else {
            tracker.unlock(1 + getCategory(target.selectedIndex));
            if (allFlagsSet()) {
                tracker.unlock(4);
            }
        }
        if (CityManager.getInstance().ready) {
            tracker.unlock(16);
        }
        
        if (SharedHolder.getInstance().achievements.isComplete()) {
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingMode = 19;
        }
        SaveData.current().write(2);
        SaveData.current().write(1);
    }

    public final boolean isActive() {
        return hasZone();
    }

    public final boolean hasRoute(byte terrainType, int group, int slot) {
        return canPlace(terrainType, group, slot);
    }

    public final boolean canPlaceAt(byte terrainType, byte group, int slot) {
        return canPlace(terrainType, group, slot);
    }
}
