/**
 * Drives an info panel with price, upkeep and body text, three result slots each holding an effect
 * icon and a level icon, and a title meter. The constructor creates the sprites and text views,
 * loadResources gives them sheets and the font and creates the slots, and layoutPanels places
 * everything hidden; it needs the slots, so loadResources must run first. rankResults picks up to
 * three effects by value, sorts them in descending order and shows a slot with icons for each.
 * dispose clears the tiles and detaches it all.
 */
public final class InfoPanel3 extends GameScene {
    /**
     * Effect icon frames are the effect number minus 5; level icon frames, 0 to 5, come from
     * updateLevel.
     */
    private FrameSprite[] effectIcons = null;
    private FrameSprite[] levelIcons = null;
    private FrameSprite titleMeter;
    public WrappedTextView priceText;
    public WrappedTextView upkeepText;
    private WrappedTextView bodyText;
    private CityRef font;
    /**
     * Read from text entry 1605681 and appended to every upkeep amount.
     */
    private ShortString upkeepSuffix;
    /**
     * Slot backgrounds; they exist only after loadResources.
     */
    private ImageWidget[] slots = null;

    public InfoPanel3(int sceneType) {
        super(sceneType);
        titleMeter = new FrameSprite();
        priceText = new WrappedTextView();
        upkeepText = new WrappedTextView();
        bodyText = new WrappedTextView();
        effectIcons = new FrameSprite[3];
        levelIcons = new FrameSprite[3];
        slots = new ImageWidget[3];
        for (int i = 0; i < 3; i++) {
            effectIcons[i] = new FrameSprite();
            levelIcons[i] = new FrameSprite();
        }
    }

    @Override
    public final void dispose() {
        font = null;
        if (priceText != null) {
            priceText.setStyle(null);
            priceText.setParent(null);
        }
        if (upkeepText != null) {
            upkeepText.setStyle(null);
            upkeepText.setParent(null);
        }
        SpriteSheet nullTiles = null;
        for (int i = 0; i < 3; i++) {
            FrameSprite f1 = effectIcons[i],
                        f2 = levelIcons[i];
            // Each sprite's tiles are cleared and its current frame index set again.
            f1.tiles = nullTiles;
            f1.setIndex(f1.currentIndex);
            f2.tiles = nullTiles;
            f2.setIndex(f2.currentIndex);
            f1.setParent(null);
            f2.setParent(null);
        }
        FrameSprite meter;
        (meter = titleMeter).tiles = nullTiles;
        meter.setIndex(meter.currentIndex);
        titleMeter.setParent(null);
        if (bodyText != null) {
            bodyText.setStyle(null);
            bodyText.setParent(null);
        }
        // All three slots are created together, so checking the first covers the array.
        if (slots[0] != null) {
            for (int i = 0; i < 3; i++) {
                slots[i].setParent(null);
                slots[i] = null;
            }
        }
        super.dispose();
    }

    @Override
    public final void loadResources() {
        super.loadResources();
        // The font comes from slot 6 of this entry; the other entries give sprite sheets and the
        // upkeep suffix.
        ChannelState channelState = ImageCache.getEntry(-2144108471);
        font = (CityRef)channelState.source.getObjectAt(6);
        ChannelState spriteState = ImageCache.getEntry(1277991);
        ObjectGraphReader reader = spriteState.source;
        for (int i = 0; i < 3; i++) {
            FrameSprite meter;
            // All three effect icons share sheet 308 and all three level icons share sheet 35.
            SpriteSheet sheet = (SpriteSheet)reader.getObjectAt(308);
            meter = effectIcons[i];
            meter.tiles = sheet;
            meter.setIndex(meter.currentIndex);
            sheet = (SpriteSheet)reader.getObjectAt(35);
            meter = levelIcons[i];
            meter.tiles = sheet;
            meter.setIndex(meter.currentIndex);
        }

        SpriteSheet sheet = (SpriteSheet)reader.getObjectAt(315);
        for (int i = 0; i < 3; i++)
            slots[i] = new ImageWidget(sheet);
        sheet = (SpriteSheet)reader.getObjectAt(279);
        FrameSprite meter = titleMeter;
        meter.tiles = sheet;
        meter.setIndex(meter.currentIndex);
        // The title meter always shows frame 1.
        titleMeter.setIndex(1);
        ChannelState channelState2 = ImageCache.getEntry(98307);
        ChannelState textState = ImageCache.getEntry(1605681);
        upkeepSuffix = (ShortString)textState.source.getObjectAt(0);
        // Every fetched entry is released once its objects are read.
        ImageCache.release(channelState);
        ImageCache.release(spriteState);
        ImageCache.release(channelState2);
        ImageCache.release(textState);
    }

    @Override
    public final void layoutPanels(short layoutWidth) {
        super.layoutPanels(layoutWidth);
        FrameSprite effectIcon, levelIcon;
        ImageWidget slot;
        // Slots are 56 apart: x 7, 63 and 119 at y 130, each 47 by 23.
        for (int j = 0; j < 3; j++) {
            (slot = slots[j]).setParent(this);
            slot.setSize((short)47, (short)23);
            slot.setPosition((short)(7 + j * 56), (short)130);
            slot.setVisible(false);
        }
        for (int j = 0; j < 3; j++) {
            (effectIcon = effectIcons[j]).setVisible(false);
            effectIcon.setParent(this);
            // Effect icons sit 4 in from a slot's left edge at y 132; level icons 32 in.
            effectIcon.setPosition((short)(11 + j * 56), (short)(30 + 102));
            (levelIcon = levelIcons[j]).setVisible(false);
            levelIcon.setParent(this);
            levelIcon.setPosition((short)(39 + j * 56), (short)(30 + 102));
        }
        titleMeter.setVisible(false);
        titleMeter.setParent(this);
        WrappedTextView cPanel;
        cPanel = priceText;
        cPanel.setParent(this);
        cPanel.setStyle(font);
        // Price uses alignment 0 and upkeep 2; invalidate runs only when the value actually
        // changes.
        if (cPanel.alignment != 0) {
            cPanel.alignment = 0;
            cPanel.invalidate();
        }
        cPanel.setPosition((short)7, (short)33);
        cPanel.setSize((short)80, (short)17);
        cPanel = upkeepText;
        cPanel.setParent(this);
        cPanel.setStyle(font);
        if (cPanel.alignment != 2) {
            cPanel.alignment = 2;
            cPanel.invalidate();
        }
        cPanel.setPosition((short)87, (short)33);
        cPanel.setSize((short)79, (short)17);
        cPanel = bodyText;
        cPanel.setParent(this);
        cPanel.setStyle(font);
        // Body text wraps in 159 by 68 at y 56; setBodyText moves it up when price and upkeep are
        // hidden.
        cPanel.enableWrap();
        cPanel.setPosition((short)7, (short)56);
        cPanel.setSize((short)159, (short)68);
    }

    public final void showTitle(ShortString title) {
        this.setText(title);
    }

    /**
     * Does the same as showTitle.
     */
    public final void showIcon(ShortString title) {
        this.setText(title);
    }

    public final void showDetails(ShortString text) {
        this.setBodyText(text);
    }

    /**
     * Formats the amount as money, appends the suffix, and shows the upkeep text.
     */
    public final void showIcon(int upkeep) {
        WrappedTextView cPanel = upkeepText;
        ShortString valueText = NetworkPlanner.formatMoney(upkeep, true);
        valueText.concat(upkeepSuffix);
        cPanel.setText(valueText);
        cPanel.setVisible(true);
    }

    /**
     * Picks a level frame from a signed value. Types 11 and 12 use thresholds 100 times larger:
     * above 20, 10 and 0 give frames 2, 1, 0; down to -10 and -20 give 3 and 4; lower gives 5. So
     * 15 gives 1 for type 5 but 0 for type 11, and 0 gives 3.
     */
    private void updateLevel(byte cType, int cValue, int cIndex) {
        int factor = 1;
        if (cType == 11 || cType == 12) {
            factor = 1 * 100;
        }

        int iconIndex;
        if (cValue > 20 * factor)
            iconIndex = 2;
        else if (cValue > 10 * factor)
            iconIndex = 1;
        else if (cValue > 0)
            iconIndex = 0;
        else if (cValue >= -(10 * factor))
            iconIndex = 3;
        else if (cValue >= -(20 * factor))
            iconIndex = 4;
        else
            iconIndex = 5;

        FrameSprite meter = levelIcons[cIndex];
        meter.setIndex(iconIndex);
        meter.setVisible(true);
    }

    public final void hideSlots() {
        for (int i = 0; i < 3; i++)
            slots[i].setVisible(false);
    }

    public final void hideMeters() {
        for (int i = 0; i < 3; i++) {
            effectIcons[i].setVisible(false);
            levelIcons[i].setVisible(false);
        }
        titleMeter.setVisible(false);
    }

    /**
     * Ranks the largest values for the given group and shows them in the slots.
     */
    public final void rankResults(TerrainData data, byte type, byte lastEffect) {
        // Clears anything a previous call showed.
        hideSlots();
        hideMeters();
        int[] indices = new int[3];
        int[] values = new int[3];
        for (int i = 0; i < 3; i++) {
            indices[i] = -1;
            values[i] = 0;
        }

        int resultsCount = 0;
        // Types 98 and 97 seed a fixed first result, 10 or 5, with index -1, which marks it for
        // the title meter.
        if (type == 98 || type == 97) {
            values[0] = (type == 98) ? 10 : 5;
            resultsCount = 1;
        }
        // Effects 5 to 10 come from readEffect at index i - 5, 11 and 12 from readValue 12 and 13;
        // higher numbers stay 0 and are skipped.
        for (int i = 5; i <= lastEffect; i++) {
            int currentPercent = 0;
            if (i >= 5 && i <= 10) {
                currentPercent = data.readEffect(type, i - 5, true, false);
            } else if (i == 11)
                currentPercent = data.readValue(type, 12, true, false);
            else if (i == 12)
                currentPercent = data.readValue(type, 13, true, false);
            // Values within 2 of zero, either sign, are ignored.
            if (Math.abs(currentPercent) > 2) {
                int slot = resultsCount;
                // With three kept, the smallest is replaced only by a larger value: for kept
                // values 10, 4, 7 the slot is 1, so 6 replaces 4.
                if (slot == 3) {
                    slot = values[1] < values[0] ? 1 : 0;
                    if (values[2] < values[slot])
                        slot = 2;
                    if (currentPercent <= values[slot])
                        continue;
                } else
                    resultsCount++;
                indices[slot] = i;
                values[slot] = currentPercent;
            }
        }
        // Swaps 0 and 1, then moves 2 up, leaving up to three results in descending signed order.
        if (resultsCount >= 2 && values[1] > values[0]) {
            int itemvalue = indices[0];
            indices[0] = indices[1];
            indices[1] = itemvalue;
            itemvalue = values[0];
            values[0] = values[1];
            values[1] = itemvalue;
        }
        if (resultsCount == 3) {
            if (values[2] > values[1]) {
                int itemvalue = indices[1];
                indices[1] = indices[2];
                indices[2] = itemvalue;
                itemvalue = values[1];
                values[1] = values[2];
                values[2] = itemvalue;
                if (values[1] > values[0]) {
                    itemvalue = indices[0];
                    indices[0] = indices[1];
                    indices[1] = itemvalue;
                    itemvalue = values[0];
                    values[0] = values[1];
                    values[1] = itemvalue;
                }
            }
        }
        for (int i = 0; i < resultsCount; i++) {
            FrameSprite meter;
            slots[i].setVisible(true);
            // The seeded result shows the title meter at its slot's effect icon position, with
            // level type 1 and three times the value: 10 gives 30, frame 2.
            if ((type == 98) | (type == 97) && indices[i] == -1) {
                titleMeter.setVisible(true);
                short[] pos = StatsTracker.makeShortPair(effectIcons[i].x, effectIcons[i].y);
                titleMeter.setPosition(pos[0], pos[1]);
                updateLevel((byte)1, 3 * values[i], i);
            } else {
                (meter = effectIcons[i]).setIndex(indices[i] - 5);
                meter.setVisible(true);
                updateLevel((byte)indices[i], values[i], i);
            }
        }
    }

    @Override
    public final void setBodyText(ShortString str) {
        // The text is copied; the position depends on price and upkeep visibility, so set that
        // first.
        bodyText.setText(new ShortString(str));
        if (!priceText.isVisible() && !upkeepText.isVisible())
            bodyText.setPosition((short)7, (short)34);
        else
            bodyText.setPosition((short)7, (short)56);
    }
}
