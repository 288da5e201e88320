public final class MenuPanel extends StepController2 {
    public boolean pendingClose;

    public MenuPanel(GameScreen screen) {
        super(screen, 8);
        this.view = new BudgetPanel2(this);
    }

    public final void onFrame(int x, int y) {
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.isContinuable()) {
            this.refreshButtons();
        }

        super.onFrame(x, y);
    }

    public final void open(boolean z) {
        this.refreshButtons();
        super.open(z);
    }

    public final void loadButtons() {
        ObjectGraphReader reader = this.archive.source;
        this.categories = (CarouselMenu) reader.getObjectAt(76);
        if (!((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario()) {
            WorldUtils.removeSprite((ItemListWidget) this.categories, 0);
        }

        for (int i = 0; i < this.getCount(); ++i) {
            this.itemLists[i] = (CarouselMenu) reader.getObjectAt((((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario() ? 87 : 88) + i);
        }
        this.view.reload();
    }

    public final byte getButtonType() {
        return ((byte) (this.categories.selectedIndex + (((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario() ? 0 : 1)));
    }

    public static byte toToolCode(int kind) {
        return (byte) (kind == 0 ? 0 : (kind == 1 ? 11 : (kind == 2 ? 12 : (kind == 3 ? 13 : (kind == 4 ? 8 : -1)))));
    }

    public static boolean isAdvancedMode() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario();
    }

    public final byte getMode() {
        return (byte) 1;
    }

    public final boolean isLocked() {
        int offset = ((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario() ? 0 : 1;
        int type = this.categories.selectedIndex + offset;
        int slot = this.itemLists[type - offset].selectedIndex;
        boolean set = this.getCell(this.categories.selectedIndex, slot) == 1;
        return !set && (type == 6 || type == 4 || type == 7 || ((GameMain) simcitydeluxe.game.main).state.cityStart.isModeNew() && type == 2 && slot == 1 || offset == 0 && type == 0 && slot == 1 || type == 3 && slot != 0);
    }

    public final boolean tryAction(boolean held, int key) {
        if (key == 5 && !this.isLocked()) {
            return true;
        } else {
            CityStartState startState = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            boolean refresh = false;
            boolean handled = false;
            byte type = this.getButtonType();
            int index = this.currentIndex();
            if (type == 2) {
                switch(key) {
                    case 15:
                    case 16:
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
                boolean detail;
                if (!panel.detailMode) {
                    detail = true;
                } else {
                    detail = false;
                }

                panel.detailMode = detail;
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

    private void refreshButtons() {
        for (byte group = 0; group < this.categories.itemCount; ++group) {
            for (int slot = 0; slot < this.itemLists[group].itemCount; ++slot) {
                boolean active = false;
                CityStartState startState = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                if (startState.isScenario()) {
                    active = ((GameMain) simcitydeluxe.game.main).state.playState.canPlace((byte) 1, group, slot);
                }

                byte type = isAdvancedMode() ? group : (byte) (group + 1);
                if (type == 3 && slot != 0 || type == 4) {
                    active |= ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.isTaskRunning();
                }

                if (startState.isTutorial() && (type == 4 || type == 3 || type == 2 && slot == 1)) {
                    active = true;
                }

                this.setCell(group, slot, (byte) (active ? 1 : 0));
            }
        }

    }

    public final void reload() {
        this.loadButtons();
    }

    public final byte getCategory() {
        return this.getButtonType();
    }

    /** True when OK acts on the selected entry: the left key says Select. */
    public final boolean canConfirm() {
        return this.isLocked();
    }

    public final int getCount() {
        return isAdvancedMode() ? 8 : 7;
    }
}
