/**
 * Runs a two-level menu: a category carousel plus one entry carousel per category, drawn by a
 * BudgetPanel2 view. Scenario starts keep every category, while other starts drop the first one,
 * so there a category code is the carousel index plus one. loadButtons must run before the other
 * methods, because they read the carousels it loads. refreshLocks stores a lock flag for each
 * entry, and canConfirm reads it back. tryAction handles keys 15 and 16 for a few categories and
 * passes everything else to the base controller.
 */
public final class MenuPanel extends StepController2 {
    public boolean pendingReload;

    public MenuPanel(GameScreen screen) {
        super(screen, 8);
        this.view = new BudgetPanel2(this);
    }

    public final void onFrame(int time, int delta) {
        // Locks are recomputed every frame only while the start state reports continuable;
        // otherwise they change only when open runs.
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.isContinuable()) {
            this.refreshLocks();
        }

        super.onFrame(time, delta);
    }

    public final void open(boolean music) {
        this.refreshLocks();
        super.open(music);
    }

    public final void loadButtons() {
        ObjectGraphReader reader = this.archive.source;
        // Outside scenarios the first category item is removed, which is why getCategory,
        // canConfirm and refreshLocks add one to the carousel index to get a category code.
        this.categories = (CarouselMenu) reader.getObjectAt(76);
        if (!((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario()) {
            WorldUtils.removeSprite((ItemListWidget) this.categories, 0);
        }

        for (int i = 0; i < this.getCount(); ++i) {
            // Entry lists start at object 87 in scenarios and at 88 otherwise, so list i belongs
            // to carousel position i in both layouts; getCount gives 8 or 7 lists to match.
            this.itemLists[i] = (CarouselMenu) reader.getObjectAt((((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario() ? 87 : 88) + i);
        }
        this.view.loadImages();
    }

    public final byte getCategory() {
        // Example: outside scenarios, carousel index 0 gives category 1.
        return ((byte) (this.categories.selectedIndex + (((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario() ? 0 : 1)));
    }

    public static byte toToolCode(int kind) {
        // Maps entries 0 to 4 to codes 0, 11, 12, 13 and 8, and anything else to -1; tryAction
        // toggles detail mode only when the result is not -1.
        return (byte) (kind == 0 ? 0 : (kind == 1 ? 11 : (kind == 2 ? 12 : (kind == 3 ? 13 : (kind == 4 ? 8 : -1)))));
    }

    public static boolean isScenario() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario();
    }

    public final byte getMode() {
        return (byte) 1;
    }

    /** True when OK acts on the selected entry: the left key says Select. */
    public final boolean canConfirm() {
        int offset = ((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario() ? 0 : 1;
        int type = this.categories.selectedIndex + offset;
        int slot = this.itemLists[type - offset].selectedIndex;
        boolean locked = this.getCell(this.categories.selectedIndex, slot) == 1;
        return !locked && (type == 6 || type == 4 || type == 7 || ((GameMain) simcitydeluxe.game.main).state.cityStart.isModeNew() && type == 2 && slot == 1 || offset == 0 && type == 0 && slot == 1 || type == 3 && slot != 0);
    }

    public final boolean tryAction(boolean held, int key) {
        // A confirm key (5) on an entry that cannot be confirmed is swallowed: the method returns
        // true without reaching the base controller.
        if (key == 5 && !this.canConfirm()) {
            return true;
        } else {
            CityStartState startState = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            boolean refresh = false;
            boolean handled = false;
            byte type = this.getCategory();
            int index = this.currentIndex();
            if (type == 2) {
                switch(key) {
                    case 15:
                    case 16:
                        // In the tutorial, entry 1 of category 2 ignores these keys, matching the
                        // lock refreshLocks puts on it.
                        if (startState.isTutorial() && index == 1) {
                            break;
                        }

                        ((BudgetPanel2)this.view).updateButtons(key == 16, held, index, type);
                        refresh = true;
                        handled = true;
                    default:
                        break;
                }
            } else if (!held && key == 15 && type == 1 && toToolCode(index) != -1) {
                BudgetPanel2 panel = (BudgetPanel2)this.view;
                panel.detailMode = !panel.detailMode;
                refresh = true;
                handled = true;
            } else if (type == 3 && index == 0 && !startState.isScenario() && !startState.isTutorial()) {
                switch(key) {
                    case 15:
                    case 16:
                        ((BudgetPanel2)this.view).updateButtons(key == 16, held, index, type);
                        refresh = true;
                        handled = true;
                    default:
                        break;
                }
            } else if (type == 5) {
                switch(key) {
                    case 15:
                    case 16:
                        ((BudgetPanel2)this.view).updateButtons(key == 16, held, index, type);
                        refresh = true;
                        handled = true;
                    default:
                        break;
                }
            }

            if (refresh) {
                ((BudgetPanel2)this.view).refresh();
            }

            return handled ? true : super.tryAction(held, key);
        }
    }

    private void refreshLocks() {
        for (byte group = 0; group < this.categories.itemCount; ++group) {
            for (int slot = 0; slot < this.itemLists[group].itemCount; ++slot) {
                boolean locked = false;
                CityStartState startState = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                if (startState.isScenario()) {
                    // In scenarios the starting lock is whatever playState.canPlace returns for
                    // mode 1 and this carousel position and entry.
                    locked = ((GameMain) simcitydeluxe.game.main).state.playState.canPlace((byte) 1, group, slot);
                }

                byte type = isScenario() ? group : (byte) (group + 1);
                if (type == 3 && slot != 0 || type == 4) {
                    // While a placement task runs, every entry of category 4 and the entries after
                    // the first in category 3 are also locked.
                    locked |= ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.isTaskRunning();
                }

                // The tutorial always locks categories 3 and 4 and entry 1 of category 2.
                if (startState.isTutorial() && (type == 4 || type == 3 || type == 2 && slot == 1)) {
                    locked = true;
                }

                // Cells hold 1 for locked and 0 for free; canConfirm reads them back through
                // getCell.
                this.setCell(group, slot, (byte) (locked ? 1 : 0));
            }
        }

    }

    public final int getCount() {
        return isScenario() ? 8 : 7;
    }
}
