/** The "moregames" catalog that BuildingScreen lists. */
public final class MoreGamesCatalog {
    private byte[] data;
    /**
     * Read cursor into data. load resets it to 0 and must run before parse.
     */
    private int pos;

    public int mode;
    public String[] gameCodes;
    public int[] titleIds, subtitleIds, descriptionIds;
    public short[][] overlayXs, overlayYs;
    public int[] groupTitleIds;
    public int[][] groupItemTextIds;
    public String[][] groupItemCodes;
    public int[] entries;
    public String[] primaryUrls, secondaryUrls;
    public PackedString[] defaultTexts = new PackedString[4];

    public int gameIndex, groupIndex, entryType, itemCount;
    public String iconName, overlayName;
    public short overlayX, overlayY;
    public PackedString title, subtitle, description, groupTitle;
    public PackedString[] itemTexts;
    public String[] itemIconNames, itemUrls;

    public final void load(byte[] data) {
        this.data = data;
        this.pos = 0;
    }

    /**
     * Unsigned byte from 0 to 255, so every count in the catalog is at most 255.
     */
    private int u8() {
        return this.data[this.pos++] & 0xff;
    }

    private short s16() {
        short v = TileLoader.readShort(this.data, this.pos);
        this.pos += 2;
        return v;
    }

    /**
     * A one-byte length and then that many bytes, decoded with the platform's default charset.
     */
    private String str() {
        int n = u8();
        String s = new String(this.data, this.pos, n);
        this.pos += n;
        return s;
    }

    /**
     * Sections are read strictly in order: mode, games, overlay positions per language, groups,
     * entries, then default texts. Any change to the format must keep this order.
     */
    public final void parse() {
        this.mode = u8();
        ((GameMain) simcitydeluxe.game.main).state.links.state = this.mode;
        int games = u8();
        this.gameCodes = new String[games];
        this.titleIds = new int[games];
        this.subtitleIds = new int[games];
        this.descriptionIds = new int[games];
        for (int i = 0; i < games; i++) {
            this.gameCodes[i] = str();
            this.titleIds[i] = s16();
            this.subtitleIds[i] = s16();
            this.descriptionIds[i] = s16();
        }
        int langs = u8();
        this.overlayXs = new short[langs][];
        this.overlayYs = new short[langs][];
        for (int l = 0; l < langs; l++) {
            // A flag byte per language. Zero leaves that language's overlay arrays null.
            if (u8() != 0) {
                this.overlayXs[l] = new short[games];
                this.overlayYs[l] = new short[games];
                for (int i = 0; i < games; i++) {
                    this.overlayXs[l][i] = s16();
                    this.overlayYs[l][i] = s16();
                }
            }
        }
        int groups = u8();
        int most = 0;
        this.groupTitleIds = new int[groups];
        this.groupItemTextIds = new int[groups][];
        this.groupItemCodes = new String[groups][];
        for (int g = 0; g < groups; g++) {
            this.groupTitleIds[g] = s16();
            int n = u8();
            // most keeps the largest item count of any group, which sizes the scratch item arrays
            // so that any group fits.
            most = n > most ? n : most;
            this.groupItemTextIds[g] = new int[n];
            this.groupItemCodes[g] = new String[n];
            for (int k = 0; k < n; k++) {
                this.groupItemCodes[g][k] = str();
                this.groupItemTextIds[g][k] = s16();
            }
        }
        this.itemTexts = new PackedString[most];
        this.itemIconNames = new String[most];
        this.itemUrls = new String[most];
        int n = u8();
        this.entries = new int[n];
        this.primaryUrls = new String[n];
        this.secondaryUrls = new String[n];
        for (int i = 0; i < n; i++) {
            // Java evaluates left to right, so the first short fills the high half. Masking the
            // second stops its sign from spreading: -1 then 2 gives 0xFFFF0002.
            this.entries[i] = s16() << 16 | s16() & 0xffff;
            this.primaryUrls[i] = str();
            this.secondaryUrls[i] = str();
        }
        // Slot 0 of defaultTexts is never filled here, and slots 1 to 3 each take one string id.
        for (int k = 1; k < 4; k++) {
            this.defaultTexts[k] = TileLoader.findString(s16());
        }
    }
}
