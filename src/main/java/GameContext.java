public final class GameContext {
    public SpriteAnimator session;
    public ToolState settings;
    public SharedHolder shared;
    public ImageCache imageCache;
    public GameAccess busyIndicator;
    public IntStack renderer;
    public ViewState grid;    
    public CityStartState cityStart;
    public PlacementTool cityData;    
    public SaveData saveData;
    public LevelSetting levelSetting;
    private GameStateController sprites;
    private TaskQueue textures;    
    public TileRackUpdater menu;
    public CommandHandler keyMap;
    public ActionBar actionBar;
    public ComboStep[] transitions;
    public ShortTable stats = new ShortTable();
    public InputBuffer table;
    public InputState inputState;
    public SpiralIterator spiral;
    public boolean paused;
    
    public GameContext() {
        this.session = new SpriteAnimator();
        this.settings = new ToolState();
        this.shared = new SharedHolder();
        this.imageCache = new ImageCache();
        this.busyIndicator = new GameAccess();
        this.saveData = new SaveData();
        this.renderer = new IntStack();
        this.grid = new ViewState();
        this.cityData = new PlacementTool();
        this.cityStart = new CityStartState(this.grid);
        this.cityStart.playState = this.cityData;
        this.levelSetting = new LevelSetting();
        this.sprites = new GameStateController();
        this.textures = new TaskQueue();
        this.spiral = new SpiralIterator();
        this.keyMap = new CityCommandHandler();
        this.menu = new TileRackUpdater();
        this.actionBar = new ActionBar();
        this.keyMap.view = this.sprites;
        this.keyMap.game = this.textures;
        this.transitions = new ComboStep[25];
        this.table = new InputBuffer();
        int[] pattern = { 18, 18, 19, 20 };
        InputBuffer table = this.table;
        table.keys = null;
        table.keys = new int[4];
        table.count = 4;
        for (int i = 0; i < 4; i++) {
            table.keys[i] = pattern[i];
        }
        // Key sequences, each stored under its own id
        int[] pattern1 = { 18, 19, 18, 19 };
        ComboStep step1 = new CheatCommand();
        step1.init(20, pattern1);
        this.transitions[step1.id] = step1;
        int[] pattern2 = { 19, 20, 19, 20 };
        ComboStep step2 = new CheatCommand();
        step2.init(21, pattern2);
        this.transitions[step2.id] = step2;
        int[] pattern3 = { 21, 22, 21, 22 };
        ComboStep step3 = new CheatCommand();
        step3.init(22, pattern3);
        this.transitions[step3.id] = step3;
        int[] pattern4 = { 22, 23, 22, 23 };
        ComboStep step4 = new CheatCommand();
        step4.init(23, pattern4);
        this.transitions[step4.id] = step4;
        int[] pattern5 = { 18, 24, 26, 20 };
        ComboStep step5 = new CheatCommand();
        step5.init(24, pattern5);
        this.transitions[step5.id] = step5;
        this.inputState = new InputState();
    }
}
