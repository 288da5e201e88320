/** The tutorial's steps. */
public final class TurnState extends BaseItem
{
    /**
     * Walks a tutorial through numbered stages, keeping a title text id with the message id one
     * above it. Event stages (3, 5, 6, 9, 11, 13, 15, 17, 20, 22) are waited on, and all but 20
     * give a target index and slot. Arriving at a non-event stage through goToStage or finish
     * queues mode 22 with track 5. Stage 20 detaches the city from the clock, queues the buildings
     * of cursors 0 and 2, and finishes once each reports completion.
     */
    public int stage;
    /**
     * Starts at 233 and moves by 2 per non-event stage; e.g. advancing from stage 0 to 1 makes it
     * 235 and the message id 236.
     */
    private int titleId = 233;
    private int processed;
    private int total;
    
    public static TurnState getInstance() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.tutorial;
    }
    
    @Override
    public final boolean nextPage() {
        // Stage 24 never pages on, and 18 steps back to 17 and returns false. Any other stage
        // advances once and returns true only when the new stage is not an event stage.
        if (this.stage != 24) {
            if (this.stage == 18) {
                this.goToStage(17);
            }
            else {
                this.advance();
                if (!this.isEventStage()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    @Override
    public final int getTitleId() {
        return this.titleId;
    }
    
    @Override
    public final int getMessageId() {
        return this.titleId + 1;
    }
    
    @Override
    public final void reset() {
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.currentMode.stop();
    }
    
    @Override
    public final byte getKind() {
        return 8;
    }
    
    @Override
    public final void onBuildingCompleted() {
        // total counts the buildings queued at stage 20; once processed reaches it the session
        // stops waiting and finish moves past stage 20.
        ++this.processed;
        if (this.processed == this.total) {
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.waitingStep = null;
            this.finish();
        }
    }
    
    public final boolean isEventStage() {
        return this.stage == 3 || this.stage == 5 || this.stage == 6 || this.stage == 22 || this.stage == 9 || this.stage == 15 || this.stage == 17 || this.stage == 11 || this.stage == 13 || this.stage == 20;
    }
    
    public final boolean hasNoTarget() {
        // True for non-event stages and for stage 20, which have neither an index nor a slot.
        return this.getIndex() == -1 && this.getSlot() == -1;
    }
    
    @Override
    public final int getIndex() {
        if (this.stage == 3 || this.stage == 5 || this.stage == 6) {
            return 0;
        }
        if (this.stage == 22) {
            return 3;
        }
        if (this.stage == 9) {
            return 6;
        }
        if (this.stage == 15 || this.stage == 17) {
            return 0;
        }
        if (this.stage == 11) {
            return 4;
        }
        if (this.stage == 13) {
            return 0;
        }
        return -1;
    }
    
    @Override
    public final byte getSlot() {
        if (this.stage == 3 || this.stage == 5 || this.stage == 6 || this.stage == 22 || this.stage == 9) {
            return 0;
        }
        if (this.stage == 15 || this.stage == 17) {
            return 2;
        }
        if (this.stage == 11 || this.stage == 13) {
            return 1;
        }
        return -1;
    }
    
    private void queueBuildings(final byte index) {
        final NodeIterator list = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid.buildingCursors[index];
        list.current = null;
        list.next = list.list.head;
        while (list.hasNext()) {
            final Building building = (Building)list.next();
            // Each building is counted, has its progress cleared, its population set to its
            // maximum and its target set to its total, and is added as a clock listener.
            ++this.total;
            building.buildProgress = 0;
            building.setPopulation(building.getMaxPopulation());
            building.targetPopulation = building.getTotalPopulation();
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(building);
        }
    }
    
    public final void goToStage(final int target) {
        // Forward moves go through advance, so passing stage 20 queues buildings. Backward moves
        // take 2 off titleId for each non-event stage they leave, undoing advance; e.g. from 18 to
        // 17 titleId drops by 2, and since 17 is an event stage no mode is queued.
        final boolean forward = target > this.stage;
        do {
            if (forward) {
                this.advance();
            }
            else if (this.stage > 0) {
                if (!this.isEventStage()) {
                    this.titleId -= 2;
                }
                --this.stage;
            }
        } while (this.stage != target);
        if (!this.isEventStage()) {
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingMode = 22;
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingTrack = 5;
        }
    }
    
    public final void advance() {
        Game session;
        do {
            ++this.stage;
            if (!this.isEventStage()) {
                this.titleId += 2;
            }
            // Only stage 20 does extra work; if it queues no buildings, the loop moves on to 21 at
            // once instead of waiting.
            if (this.stage != 20) {
                return;
            }
            (session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session).clock.listeners.removeElement(((GameMain) simcitydeluxe.game.main).state.cityStart.city);
            this.queueBuildings((byte)0);
            this.queueBuildings((byte)2);
        } while (this.total <= 0);
        // With buildings queued, the session waits on this step until onBuildingCompleted has
        // counted them all.
        session.waitingStep = this;
    }
    
    @Override
    public final void finish() {
        // Reached from stage 20's completion, this advances to 21, a non-event stage, so mode 22
        // is queued.
        this.advance();
        if (!this.isEventStage()) {
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingMode = 22;
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingTrack = 5;
        }
    }
}
