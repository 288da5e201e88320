/**
 * Keeps the building sprite slots, plus the shared sheets and frame trackers, used to draw city
 * buildings. addSprite appends a building view and a 222 by 305 panel at index spriteCount of two
 * parallel arrays. removeSprite releases the view's effect and moves the last slot into the hole.
 * drawTile skips anything that does not overlap cursorPanel. Animation frames come from queueA,
 * ticked with each building's elapsed or work ticks depending on whether a placement task is
 * blocking.
 */
public final class SpriteManager
{
    public SpriteManager()
    {
        this.typeSheets = null;
        this.spritePanels = null;
        this.spriteEntries = null;
        this.clock = new ListenerBase();

        // There are 127 type sheets indexed by building type. spritePanels and spriteEntries share
        // indices and hold up to 300 slots.
        this.typeSheets = new SpriteSheet[127];

        this.spritePanels = new SceneNode[300];

        this.spriteEntries = new BuildingView[300];

        this.queueA = new PixelBuffer2();

        this.queueC = new PixelBuffer2();

        this.queueB = new PixelBuffer2();

        this.queueD = new PixelBuffer2();

        this.queueE = new PixelBuffer2();

        this.sparkTrack = new PixelBuffer2();
        this.cellTile = new PixelBuffer2();
        this.pathTile = new PixelBuffer2();
    }
   
    
    public final int getSpriteHeight(byte type)
    {
        // Height is 305 minus the first frame's y offset minus 5. Example: an offset of 90 gives
        // 210.
        return 305 - typeSheets[type].getOffsetY(0) - 5;
    }
    
    
    public final void drawTile(Graphics2 g, SpriteSheet sheet, int frame, int x, int y, byte alphaMode)
    {
        if (!WorldUtils.overlaps(sheet, frame, cursorPanel, x, y)) {

            return;
        }

        // Alpha mode 0 draws opaque (255), mode 1 at 127, and any other mode at 200.
        sheet.draw(frame, g, (short)x, (short)y, (short)(alphaMode == 0 ? 255 : alphaMode == 1 ? 127 : 200));
    }
    
    public final void addSprite(int x, int y, CityBuilding building)
    {
        int slot = spriteCount;

        // The view is offset by (-98, -286) from the panel corner. Its third argument is the
        // sprite height integer-divided by 21, so a height of 210 gives 10.
        BuildingView entry = new BuildingView(x - 98, y - 286, getSpriteHeight(building.type) / 21, building);

        // Each view takes its own hold on the effect resource, and removeSprite releases it.
        entry.effect = ImageCache.getEntry(425997);

        entry.renderer = ((SpriteSheet)entry.effect.source.getObjectAt(135));
        entry.elapsed = 0;

        SceneNode panel = new SceneNode();

        panel.setBounds((short)x, (short)y, (short)222, (short)305);
        spritePanels[slot] = panel;
        spriteEntries[slot] = entry;
        spriteCount += 1;
    }



    public final void removeSprite(int slot)
    {
        spritePanels[slot] = null;

        BuildingView entry = spriteEntries[slot];
        entry.renderer = null;
        if (entry.effect != null)
        {
            ImageCache.release(entry.effect);

            entry.effect = null;
        }

        spriteEntries[slot] = null;

        // Swap-remove: the last slot fills the freed one, so order is not kept and slots at or
        // past spriteCount are null. Removing the last slot itself leaves it null because last
        // equals slot.
        int last = --spriteCount;

        // the last entry fills the freed slot
        spritePanels[slot] = spritePanels[last];

        spritePanels[last] = null;

        spriteEntries[slot] = spriteEntries[last];

        spriteEntries[last] = null;
    }

    
    public final void drawSprite(Graphics2 g, CityBuilding building, int x, int y, boolean dimmed)
    {
        // The tracker is ticked to the building's animation time, and its x value is used as the
        // frame.
        queueA.onTick(getAnimationTime(building), 0);

        int frame = queueA.getX();

        drawTile(g, mainTile, frame, x, y, (byte)(dimmed ? 1 : 0));
    }
    
    
    public final void drawOverlay(byte kind, Graphics2 g, int x, int y, boolean dimmed)
    {
        SpriteSheet sheet = overlayTileAlt;

        // Kind 0 uses the main overlay; any other kind uses the alternate overlay.
        if (kind == (byte) 0) {
            sheet = overlayTile;
        }

        drawTile(g, sheet, 0, x, y, (byte)(dimmed ? 1 : 0));
    }
    
    
    public final int indexOfType(byte type)
    {
        // Linear search that returns the position of type in sparkTypes, or -1 if it is absent.
        for (int index = 0; index < sparkTypes.size(); ++index) {
            if (sparkTypes.items[index] == type) {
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
    public SpriteSheet[] typeSheets;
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
    public PixelBuffer2 sparkTrack;
    public SceneNode cursorPanel;
    public SceneNode[] spritePanels;
    public ListenerBase clock;
    public SpriteSheet sparks;
    /** The building types that have spark frames */
    public IntArrayList sparkTypes;
    /** Second hold on the archive for the construction sprites */
    public ChannelState spriteResources;
    /** The construction frame and the type-97 overlay */
    public SpriteSheet cellTileRed;
    public SpriteSheet fillTile2;


    public static int getAnimationTime(CityBuilding building)
    {
        // While a placement task is blocking, animation follows elapsedTicks; otherwise it follows
        // workTicks.
        return Game.getInstance().placement.isTaskBlocking() ? building.elapsedTicks : building.workTicks;
    }
}
