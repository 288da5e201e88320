/**
 * Builds and holds the game-wide state objects that the rest of the game reaches through the main
 * object's state field. Everything is created once in the constructor and linked there: cityStart
 * gets viewState and playState, and commands gets the page controller and page stack. Those two
 * are private, so the command handler is the only other holder of them here. The constructor also
 * loads a four-key sequence into cheatEntry. It then registers five key sequences in the cheats
 * table, each stored under its own id.
 */
public final class GameContext {
    public SpriteAnimator sound;
    public ToolState settings;
    public SharedHolder shared;
    public ImageCache imageCache;
    public GameAccess busyIndicator;
    public IntStack renderer;
    public ViewState viewState;    
    public CityStartState cityStart;
    public PlacementTool playState;    
    public SaveData saveData;
    public LevelSetting levelSetting;
    private GameStateController pages;
    private TaskQueue pageStack;    
    public TileRackUpdater ticker;
    public CommandHandler commands;
    public ActionBar actionBar;
    public ComboStep[] cheats;
    public ShortTable locale = new ShortTable();
    public InputBuffer cheatEntry;
    public InputState links;
    public SpiralIterator spiral;
    public boolean paused;
    
    public GameContext() {
        this.sound = new SpriteAnimator();
        this.settings = new ToolState();
        this.shared = new SharedHolder();
        this.imageCache = new ImageCache();
        this.busyIndicator = new GameAccess();
        this.saveData = new SaveData();
        this.renderer = new IntStack();
        this.viewState = new ViewState();
        this.playState = new PlacementTool();
        // viewState and playState must already exist here, since cityStart is built with the
        // former and given the latter on the next line.
        this.cityStart = new CityStartState(this.viewState);
        this.cityStart.playState = this.playState;
        this.levelSetting = new LevelSetting();
        this.pages = new GameStateController();
        this.pageStack = new TaskQueue();
        this.spiral = new SpiralIterator();
        this.commands = new CityCommandHandler();
        this.ticker = new TileRackUpdater();
        this.actionBar = new ActionBar();
        // Both page objects are created above, before being handed over, so the handler never sees
        // null for them.
        this.commands.pages = this.pages;
        this.commands.pageStack = this.pageStack;
        // Room for ids 0 to 24; a step whose id is 25 or more would throw
        // ArrayIndexOutOfBoundsException when stored below.
        this.cheats = new ComboStep[25];
        this.cheatEntry = new InputBuffer();
        int[] pattern = { 18, 18, 19, 20 };
        InputBuffer entry = this.cheatEntry;
        entry.keys = null;
        entry.keys = new int[4];
        // count matches the four keys copied in the loop that follows.
        entry.count = 4;
        for (int i = 0; i < 4; i++) {
            entry.keys[i] = pattern[i];
        }
        // Key sequences, each stored under its own id
        int[] pattern1 = { 18, 19, 18, 19 };
        ComboStep step1 = new CheatCommand();
        step1.init(20, pattern1);
        this.cheats[step1.id] = step1;
        int[] pattern2 = { 19, 20, 19, 20 };
        ComboStep step2 = new CheatCommand();
        step2.init(21, pattern2);
        this.cheats[step2.id] = step2;
        int[] pattern3 = { 21, 22, 21, 22 };
        ComboStep step3 = new CheatCommand();
        step3.init(22, pattern3);
        this.cheats[step3.id] = step3;
        int[] pattern4 = { 22, 23, 22, 23 };
        ComboStep step4 = new CheatCommand();
        step4.init(23, pattern4);
        this.cheats[step4.id] = step4;
        int[] pattern5 = { 18, 24, 26, 20 };
        ComboStep step5 = new CheatCommand();
        step5.init(24, pattern5);
        this.cheats[step5.id] = step5;
        this.links = new InputState();
    }
}
