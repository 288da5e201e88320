/**
 * A ZonePanel page whose behaviour depends on its index. Pages that hasLayout accepts get a
 * GameScene2 with opening and closing animations and a GameScene whose style is picked in init.
 * Other pages rely on the action bar for their transitions. init requests cache entries, bind
 * resolves objects from them, and refreshButtons parents the widgets, binds action-bar timeline
 * items to child sprites and then calls onStart. release undoes this work after calling onStop,
 * and the end of timer 3 restarts the slot 4 timer and replays the opening.
 */
public class SimulationView extends ZonePanel {

    public ChoicePanel choicePanel;

    private ShortString title;

    public SceneNode sceneNode;

    public GameScene2 gameScene;

    public GameScene scene;

    public SimulationView(int i, int j) {
        super(i, j);
        flags |= 2;
        gameScene = new GameScene2();
    }

    public void init() {
        super.init();
        if(hasLayout()) {
            // Style passed to GameScene: index 17 gives 13, index 24 gives 0, and any index not
            // listed keeps 2.
            int i = 2;
            switch(index) {
            default :
                break;

            case 7:
            case 10:
            case 11:
            case 12:
            case 20:
            case 23:
            case 37:
                i = 3;
                break;

            case 8:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                i = 0;
                break;

            case 14:
            case 15:
                i = 2;
                break;

            case 16:
                i = 11;
                break;

            case 17:
                i = 13;
                break;

            case 18:
            case 19:
            case 21:
            case 22:
                i = 1;
                break;
            }
            scene = new GameScene(i);
            gameScene.owner = ImageCache.getEntry(0x17002e);
        }
        if(choicePanel != null)
            choicePanel.menu = ImageCache.getEntry(0x8001);
        ActionBar actionbar;
        // Gives the action bar a mode before later steps use its slots.
        if((actionbar = ((GameMain)simcitydeluxe.game.main).state.actionBar).currentMode == -1)
            actionbar.setMode(0);
    }

    public void bind() {
        super.bind();
        // Index 3 unless a subclass overrides getTitleIndex.
        title = (ShortString)script.getObjectAt(getTitleIndex());
        script.nextIndex = 4;
        if(hasLayout()) {
            sceneNode = (SceneNode)script.getObjectAt(5);
            script.nextIndex = 4;
            gameScene.loadLayers();
        } else {
            // Without a layout, widgets are parented directly to rootNode.
            sceneNode = rootNode;
        }
        if(choicePanel != null) {
            ChoicePanel choice;
            // Takes buttons 0 and 1 and the highlight sprite sheet at 2 from the menu entry, which
            // isReady waits for.
            ObjectGraphReader reader = (choice = choicePanel).menu.source;
            for(int i = 0; i < 2; i++)
                choice.buttons[i] = (DrawableTile)reader.getObjectAt(i + 0);

            choice.highlightBar = new ImageWidget((SpriteSheet)reader.getObjectAt(2));
        }
        if(scene != null)
            scene.loadResources();
    }

    public void refreshButtons() {
        super.refreshButtons();
        if(scene != null) {
            scene.layoutPanels((short)230);
            scene.updatePositions();
            scene.setParent(sceneNode);
            scene.setText(title);
            scene.refresh();
        }
        if(choicePanel != null) {
            choicePanel.setParent(sceneNode);
            choicePanel.setEnabled(true);
        }
        if(hasLayout()) {
            gameScene.backdrop = sceneNode;
            gameScene.build();
        }
        int i = index;
        // Indices 17 and 22 disable children 4 and 5 of the first root child. Indices 8, 25 and 20
        // skip action-bar binding entirely. All other indices attach the slot 4 timeline's first
        // item to sprite child 5 and start its timer unless the page is special.
        if(i == 17 || i == 22) {
            SceneNode root = (SceneNode)rootNode.childAt(0);
            root.childAt(4).setEnabled(false);
            root.childAt(5).setEnabled(false);
        } else
        if(i != 8 && i != 25 && i != 20) {
            ActionBar actionbar = ((GameMain)simcitydeluxe.game.main).state.actionBar;
            ChildGroup group = actionbar.getTimeline(4);
            FrameSprite sprite = (FrameSprite)((SceneNode)rootNode.childAt(0)).childAt(5);
            PositionedObject item = (PixelBuffer2)group.children.elementAt(0);
            item.attach(sprite, item.track);
            TurnTimer timer = actionbar.slots[4];
            if(!isSpecial())
                timer.start(timer.timeline.total);
        }
        if(i != 8 && i != 25 && i != 20) {
            ActionBar actionbar1 = ((GameMain)simcitydeluxe.game.main).state.actionBar;
            Command command = actionbar1.slots[3];
            // Registering with timerId 3 routes the end of this timer to onTimerEnd(3).
            command.listeners.add(this);
            command.timerId = 3;
            ChildGroup group = actionbar1.getTimeline(3);
            SceneNode root = (SceneNode)rootNode.childAt(0);
            // j runs across all three rows, so timeline 3 needs at least as many children as rows
            // 1 to 3 hold together.
            int j = 0;
            // Bind every child of the three rows to the consecutive slot items
            for(int k = 0; k < 3; k++) {
                SceneNode row;
                short count = (row = (SceneNode)root.childAt(k + 1)).childCount();
                for(int l = 0; l < count; l++) {
                    PositionedObject item = (PixelBuffer2)group.children.elementAt(j);
                    item.attach(row.childAt(l), item.track);
                    j++;
                }

            }
        }
        this.onStart();
    }

    /** The page's own step once its parts are laid out. */
    public void onStart() {
    }

    /** The page's own clean-up. */
    public void onStop() {
    }

    public final boolean isReady() {
        return super.isReady() && (choicePanel == null || ImageCache.isReady(choicePanel.menu));
    }

    public void release() {
        this.onStop();
        if(choicePanel != null) {
            ChoicePanel choice;
            if((choice = choicePanel).menu != null) {
                // The choice panel is detached only if its menu loaded and bind created the
                // highlight bar; the entry is released either way.
                if(choice.menu.isLoaded() && choice.highlightBar != null) {
                    choice.setEnabled(false);
                    choice.setParent(null);
                }
                ImageCache.release(choice.menu);
                choice.menu = null;
            }
            choice.highlightBar = null;
        }
        if(scene != null) {
            scene.setParent(null);
            scene.dispose();
            scene = null;
            title = null;
        }
        if(hasLayout())
            gameScene.release();
        ActionBar actionbar;
        // Slot 3 is stopped only when the bar has a mode and the slot exists, but unbindSlot runs
        // regardless.
        if((actionbar = ((GameMain)simcitydeluxe.game.main).state.actionBar).currentMode != -1 && actionbar.slots != null && actionbar.slots[3] != null)
            actionbar.slots[3].stop(-1);
        actionbar.unbindSlot(3, this);
        if(actionbar.currentMode != -1) {
            TurnTimer timer;
            if((timer = actionbar.slots[4]) != null)
                timer.stop(timer.timeline.total);
        }
        super.release();
    }

    public void onEnter() {
        if(hasLayout())
            gameScene.playOpening();
        else
        if(isSpecial())
            ((GameMain)simcitydeluxe.game.main).state.actionBar.play(3, (byte)1);
    }

    public boolean enterFinished() {
        if(hasLayout())
            return gameScene.isOpeningFinished();
        return !((GameMain)simcitydeluxe.game.main).state.actionBar.isActiveSlot();
    }

    public void onExit() {
        if(hasLayout()) {
            gameScene.playClosing();
            if(choicePanel != null)
                choicePanel.setEnabled(false);
        }
    }

    public boolean exitFinished() {
        if(hasLayout())
            return gameScene.isClosingFinished();
        else
            return true;
    }

    public boolean dispatch(Element element, int i, int j) {
        return super.dispatch(element, i, j);
    }

    public final void onTimerEnd(int timerId) {
        if(timerId == 3) {
            // Each time timer 3 ends, the slot 4 timer restarts from its full length and the
            // opening plays again.
            TurnTimer timer = ((GameMain)simcitydeluxe.game.main).state.actionBar.slots[4];
            timer.start(timer.timeline.total);
            gameScene.playOpening();
        }
        super.onTimerEnd(timerId);
    }

    public boolean isSpecial() {
        return false;
    }

    public int getTitleIndex() {
        return 3;
    }

    private boolean hasLayout() {
        int i;
        // Must stay consistent with the index switch in init, which picks the scene style only for
        // these indices.
        return (i = index) == 14 || i == 15 || i == 37 || i == 16 || i == 17 || i == 18 || i == 7 || i == 8 || i == 24 || i == 20 || i == 26 || i == 27 || i == 28 || i == 29 || i == 30 || i == 31 || i == 32 || i == 33 || i == 34 || i == 35 || i == 36;
    }
}
