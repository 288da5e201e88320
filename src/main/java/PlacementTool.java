/**
 * Tracks progress through nine scenarios: won holds a flag and results a byte for each scenario,
 * target is the scenario being played, and queue and startTime feed its loss test. Scenarios 0 to
 * 2 are always open, 3 to 5 need a win among 0 to 2, 6 and 7 need a win among 3 to 5, and 8 needs
 * all of 0 to 7. While a target is set, isLost checks its goal and recordWin marks it won, unlocks
 * achievements and writes save data. reset clears the target and releases its resource.
 */
public final class PlacementTool {
    
    public boolean active;
    public int selectedIndex;
    public byte[] results = null;
    public boolean[] won = null;
    public CityStatus target;
   
    public StatsTracker queue;
    public int startTime;

    public PlacementTool() {
        selectedIndex = -1;
        active = true;
        results = new byte[9];
        won = new boolean[9];
        queue = new StatsTracker();
    }

    /**
     * Ready only when a target exists and its data reports ready.
     */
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

    /**
     * Clears the busy flag even without a target; the target's resource goes back to ImageCache
     * before the reference is dropped.
     */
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
    
    /**
     * Needs a target. With a nonzero menu, group 3 slot 0 always passes, and scenario 8 allows
     * slot 1, plus slots 2 and 3 once startedCount has reached
     * PlacementController.getStartLimit(). With menu 0, only fixed pairs for scenarios 0 and 6
     * pass, as does any slot of group 8 for scenario 8.
     */
    public final boolean canPlace(byte menu, int group, int slot) {
        byte type = (byte) target.selectedIndex;
        if (menu != 0) {
            if ((byte) group == 3) {
                if (slot == 0) {
                    return true;
                }
                if (type == 8) {
                    boolean belowLimit =
                        (((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.startedCount < PlacementController.getStartLimit());
                    if ((slot == 3 && !belowLimit) || (slot == 2 && !belowLimit) || (slot == 1)) {
                        return true;
                    }
                }
            }
        } else {
            if (type == 0) {
                if ((byte) group == 4 && slot == 4) {
                    return true;
                }
            } else if (type == 6) {
                if ((byte) group == 7 && slot == 2) {
                    return true;
                }
            } else if (type == 8) {
                if ((byte) group == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isUnlocked(int scenario) {
        switch (scenario) {
            case 0: case 1: case 2: return true;
            case 3: case 4: case 5:
                if (won[0] || won[1] || won[2]) return true;
                break;
                
            case 6: case 7: return won[5] || won[3] || won[4];
            case 8: return allWon();

            default: ;
        }
        return false;
    }
    
    public final boolean hasScenario() {
        return target != null;
    }
    
    /**
     * Goal kind 2 loses once funds minus pending cost fall to the limit, and kind 3 once the queue
     * has nothing left. Other kinds lose once the periods since startTime reach the limit; for
     * example, a start of 10, a current period of 34 and a limit of 24 is lost.
     */
    public final boolean isLost() {
        Game simulation = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        if (target.getGoalKind() == 2) {
            Budget budget = simulation.budget;
            return budget.funds - budget.pendingCost <= target.getGoalLimit();
        }
        if (target.getGoalKind() == 3) {
            return queue.getRemaining() == 0;
        }
        return simulation.clock.periods - startTime >= target.getGoalLimit();
    }

    public final boolean hasResult() {
        return results[target.selectedIndex] != 0;
    }

    public final boolean allWon() {
        boolean flag = true;
        for (int i1 = 0; i1 < 8; i1++) {
            if (!won[i1]) {
                flag = false;
            }
        }

        return flag;
    }
    
    public final boolean isFinished() {
        StatsTracker stats;
        if (target.isWon()) {
            stats = queue; 
            if (stats.count <= 0 || stats.isComplete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indexes 0 to 2 give 0, 3 to 5 give 1, 6 and 7 give 2, and 8 gives 3; negative indexes also
     * give 0.
     */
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

    /**
     * Unlocks achievement 1 + category (1, 2 or 3), or 14 for scenario 8; 4 unlocks once all of 0
     * to 7 are won, and 16 when the city manager is ready. Completing every achievement queues
     * mode 19, and write(2) then write(1) run last, after the win is recorded.
     */
    public final void recordWin() {
        target.state = 1;
        int choice = target.selectedIndex;
        results[choice] = 1;
        won[choice] = true;
        selectedIndex = -1;
        AchievementTracker tracker = SharedHolder.getInstance().achievements;
        if (target.selectedIndex == 8) {
            tracker.unlock(14);
        } else {
            tracker.unlock(1 + getCategory(target.selectedIndex));
            if (allWon()) {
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
}
