public final class SpriteManager
{
    public SpriteManager()
    {
        this.tileLayers = null;
        this.spritePanels = null;
        this.spriteEntries = null;
        this.spriteGroup = new ListenerBase();

        this.tileLayers = new SpriteSheet[127];

        this.spritePanels = new SceneNode[300];

        this.spriteEntries = new BuildingView[300];

        this.queueA = new PixelBuffer2();

        this.queueC = new PixelBuffer2();

        this.queueB = new PixelBuffer2();

        this.queueD = new PixelBuffer2();

        this.queueE = new PixelBuffer2();

        this.queueF = new PixelBuffer2();
        this.cellTile = new PixelBuffer2();
        this.pathTile = new PixelBuffer2();
        this.clock = this.spriteGroup;
    }
   
    
    public final int getLayerHeight(byte layer)
    {
        return 305 - tileLayers[layer].getOffsetY(0) - 5;
    }
    
    
    public final void drawTile(Graphics2 g, SpriteSheet sheet, int i, int j, int k, byte alphaMode)
    {
        if (!WorldUtils.overlaps(sheet, i, cursorPanel, j, k)) {

            return;
        }

        sheet.draw(i, g, (short)j, (short)k, (short)(alphaMode == 0 ? 255 : alphaMode == 1 ? 127 : 200));
    }
    
    public final void addSprite(int i, int j, CityBuilding building)
    {
        int k = spriteCount;

        BuildingView entry = new BuildingView(i - 98, j - 286, getLayerHeight(building.type) / 21, building);

        entry.effect = ImageCache.getEntry(425997);

        entry.renderer = ((SpriteSheet)entry.effect.source.getObjectAt(135));
        entry.elapsed = 0;

        SceneNode panel = new SceneNode();

        panel.setBounds((short)i, (short)j, (short)222, (short)305);
        spritePanels[k] = panel;
        spriteEntries[k] = entry;
        spriteCount += 1;
    }



    public final void removeSprite(int i)
    {
        spritePanels[i] = null;

        BuildingView entry = spriteEntries[i];
        entry.renderer = null;
        if (entry.effect != null)
        {
            ImageCache.release(entry.effect);

            entry.effect = null;
        }

        spriteEntries[i] = null;

        int last = --spriteCount;

        // the last entry fills the freed slot
        spritePanels[i] = spritePanels[last];

        spritePanels[last] = null;

        spriteEntries[i] = spriteEntries[last];

        spriteEntries[last] = null;
    }

    
    public final void drawSprite(Graphics2 g, CityBuilding building, int i, int j, boolean flag)
    {
        queueA.onTick(getDisplayWidth(building), 0);

        int k = queueA.getX();

        drawTile(g, mainTile, k, i, j, (byte)(flag ? 1 : 0));
    }
    
    
    public final void drawOverlay(byte kind, Graphics2 g, int i, int j, boolean flag)
    {
        SpriteSheet sheet = overlayTileAlt;

        if (kind == (byte) 0) {
            sheet = overlayTile;
        }

        drawTile(g, sheet, 0, i, j, (byte)(flag ? 1 : 0));
    }
    
    
    public final int indexOfType(byte type)
    {
        for (int index = 0; index < viewArray.size(); ++index) {
            if (viewArray.items[index] == type) {
                return index;
            }
        }

        return -1;
    }

    public ChannelState resources;
    public int spriteCount = 0;
    public BuildingView[] spriteEntries;
    public ChannelState resources2;
    public SpriteSheet mainTile;
    public SpriteSheet[] tileLayers;
    public SpriteSheet fillTile;
    public SpriteSheet overlayTile;
    public SpriteSheet overlayTileAlt;
    public SpriteSheet tileA;
    public PixelBuffer2 cellTile;
    public PixelBuffer2 pathTile;
    public SpriteSheet edgeTile;
    public PixelBuffer2 queueA;
    public PixelBuffer2 queueB;
    public PixelBuffer2 queueC;
    public PixelBuffer2 queueD;

    
    public PixelBuffer2 queueE;
    public PixelBuffer2 queueF;
    public SceneNode cursorPanel;
    public SceneNode[] spritePanels;
    public ListenerBase spriteGroup;
    public SpriteSheet bitTable;
    /** The building types that have spark frames */
    public IntArrayList viewArray;
    /** Second hold on the archive for the construction sprites */
    public ChannelState spriteResources;
    /** The construction frame and the type-97 overlay */
    public SpriteSheet cellTileRed;
    public SpriteSheet fillTile2;
    public ListenerBase clock;


    public static int getDisplayWidth(CityBuilding building)
    {
        return Game.getInstance().placement.isAlternate() ? building.elapsedTicks : building.workTicks;
    }

    public static int indexOf(CityBuilding building)
    {
        return getDisplayWidth(building);
    }
}
