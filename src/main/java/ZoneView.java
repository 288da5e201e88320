/**
 * Simulator control panel for zones.
 */
public final class ZoneView extends ListLayoutBase
{
	private ChannelState strings;

    /**
     * Creates a new toolbox panel.
     */
	public ZoneView(BuildingAdvisor session)
	{
		// The 9 and 5 match the 9 list labels and 5 row styles loaded in loadImages.
		super(session, 9, 5);

		this.panel = new InfoPanel3(15);
	}

	/**
	 * Sets up the scene and loads the zone text package.
	 */
	public final void setArchive(ChannelState scene)
	{
		super.setArchive(scene);

		// Held until releaseAll, and isReady waits for it to load.
		this.strings = ImageCache.getEntry(-2144763841);
	}

	/**
	 * Checks whether the panel and its text package are ready.
	 */
	public final boolean isReady()
	{
		return (super.isReady() && this.strings != null && this.strings.isLoaded());
	}

    /**
     * Looks up the panel's objects in the scene.
     */
	public final void loadImages()
	{
    	super.loadImages();

		int i;

		// Locate all objects in the scene.
        ObjectGraphReader input = this.archive.source;

		// Fixed archive slots: 40 to 44 rowsA, 45 to 49 rowsB, 50 to 54 imagesA, 55 to 59 imagesB,
		// 63 to 71 lists.
		this.root = (SceneNode)input.getObjectAt(33);
		this.categories = (CarouselMenu)input.getObjectAt(34);

		// Extract icon types.
		for (i = 0; i < 5; ++i)
		{
			this.rowsA[i] = (Sprite)input.getObjectAt(i + 40);
			this.rowsB[i] = (Sprite)input.getObjectAt(i + 45);
			this.imagesA[i] = (SpriteSheet)input.getObjectAt(i + 50);
			this.imagesB[i] = (SpriteSheet)input.getObjectAt(i + 55);
		}

		// Extract list labels.
		for (i = 0; i < 9; ++i)
			this.lists[i] = (CarouselMenu)input.getObjectAt(i + 63);

		this.panel.loadResources();
	}

    /**
     * Releases the zone text package.
     */
	public final void releaseAll()
	{
		super.releaseAll();

		if (this.strings != null)
		{
			ImageCache.release(this.strings);
			this.strings = null;
		}
	}

	public final int getRowCount()
	{
		return 9;
	}

	public final void layoutRow(ToggleWidget entry, boolean selected)
	{
		// Whole rows always use style 4; cells use styles 0 to 3.
		if (selected)
			BuildingRenderer.applyLayout(entry, this.rowsB[4], this.imagesB[4]);
		else
			BuildingRenderer.applyLayout(entry, this.rowsA[4], this.imagesA[4]);
	}

	public final void layoutCell(int category, int item, ToggleWidget entry, boolean selected)
	{
		int style;
		byte cell;

		// Pick the row style for the first column.
		switch (category)
		{
	        case 0:
		        // Category 0 groups items in threes: items 0 to 2 give style 1, items 3 to 5 style
		        // 2, and later items style 3.
		        style = (item < 3 ? 1 : (item < 6 ? 2 : 3));
		        break;

			default:
		        style = 0;
				break;
		}

		// Load zone slots.
		if (selected)
			BuildingRenderer.applyLayout(entry, this.rowsB[style], this.imagesB[style]);
		else
			BuildingRenderer.applyLayout(entry, this.rowsA[style], this.imagesA[style]);

		// Select options given current state.
		cell = this.controller.getCell(category, item);
		this.applyIconState(entry, ListLayoutBase.mapIconState(cell, selected), selected, false);
	}

	public final void onRowSelected(int category, int item)
	{
		byte type;
		int typeKind;
		TerrainData data;
		int price;
		int iconIndex;
		int cell;
		ShortString text;
		ChannelState pack;
		byte buildingType;
		int dataRow;
		InfoPanel3 info;
		CityStartState cityStart;
		ObjectGraphReader reader;
		int v;
		int detailIndex;

		type = (byte)category;
		if (BuildingAdvisor.isBuilding(type, item))
		{
			// typeKind is type + 3. For type 2 the data row is one less than the item.
			typeKind = type - 1 + 4;

			// Grab data.
			data = TerrainData.current();

			dataRow = (type == 2 ? (item - 1) : item);
			buildingType = data.getType(typeKind, dataRow);

			// Show tile name.
			info = (InfoPanel3)this.panel;
			info.showTitle(TerrainData.getRecord(this.strings, buildingType, 0));

			// Get current selection state.
			cell = this.controller.getCell(type, item);

			// In cell state 1 only explanatory text is shown, with price, upkeep, slots and meters
			// hidden. Other states show the price, icon and rankings.
			if (cell == 1)
			{
				cityStart = ((GameMain)simcitydeluxe.game.main).state.cityStart;
				if (cityStart.isScenario() && cityStart.playState.canPlace((byte)0, type, item))
				{
					text = (ShortString)this.archive.source.getObjectAt(38);
				}
				else
				{
					pack = this.strings;
					// Tutorial mode replaces the record text with entry 622.
					if (((GameMain)simcitydeluxe.game.main).state.cityStart.isTutorial())
						text = (ShortString)pack.source.getObjectAt(622);
					else
						text = TerrainData.getRecord(pack, buildingType, 2);
				}

				// Hide information lists.
				info.priceText.setVisible(false);
				info.upkeepText.setVisible(false);

				// Hide slots pane.
				info.hideSlots();

				// Hide meter display.
				info.hideMeters();
			}
			else
			{
				// Grab tile description.
				text = TerrainData.getRecord(this.strings, buildingType, 1);
				v = data.readValue(buildingType, 2, false, false);

				// Display price.
				info.priceText.setText(NetworkPlanner.formatMoney(v, true));
				info.priceText.setVisible(true);

				info.showIcon(data.readValue(buildingType, 3, false, false));

				// Display rankings.
				info.rankResults(data, buildingType, (byte)12);
			}

			info.setBodyText(text);

			return;
		}

		// Load the zone text package.
		pack = ImageCache.getEntry(-2144763841);
		reader = pack.source;

		// Choose price and text index.
		iconIndex = 0;
		// Each item owns three consecutive entries: title at v, description at v+1, detail at v+2.
		// For type 2, item 1, the title is 543 and the detail 545.
		if (type == 8)
		{
			price = 5;
			v = 537;
		}
		else if (type == 2)
		{
			price = 10;
			iconIndex = 1;
			v = 540;
		}
		else
		{
			// Other types price by item modulo 3: 10, 20, 40.
			dataRow = item % 3;

			if (dataRow == 0)
				price = 10;
			else if (dataRow == 1)
				price = 20;
			else
				price = 40;

			v = 543;
		}

		info = (InfoPanel3)this.panel;

		// The title index advances three entries per item.
		v = v + item * 3;

		info.showTitle((ShortString)reader.getObjectAt(v));

		cell = this.controller.getCell(type, item);

		// Set up the panel according to current selection state.
		if (cell == 1)
		{
			cityStart = ((GameMain)simcitydeluxe.game.main).state.cityStart;
			if (cityStart.isScenario() && cityStart.playState.canPlace((byte)0, type, item))
			{
				text = (ShortString)this.archive.source.getObjectAt(39);
			}
			else
			{
				detailIndex = v + 1 + 1;
				if (((GameMain)simcitydeluxe.game.main).state.cityStart.isTutorial())
					detailIndex = 622;

				text = (ShortString)reader.getObjectAt(detailIndex);
			}

			// Hide price display.
			info.priceText.setVisible(false);

			// Hide unused indicators.
			info.upkeepText.setVisible(false);
		}
		else
		{
			text = (ShortString)reader.getObjectAt(v + 1);

			// Show price.
			info.priceText.setText(NetworkPlanner.formatMoney(price, true));
			info.priceText.setVisible(true);

			// Only type 2 shows an icon, index 1.
			if (type == 2)
			{
				info.showIcon(iconIndex);
			}
			else
			{
				// Hide unused indicators.
				info.upkeepText.setVisible(false);
			}
		}

		info.setBodyText(text);

		// Hide slots pane.
		info.hideSlots();

		// Hide meter display.
		info.hideMeters();

		// Free the text package.
		ImageCache.release(pack);
	}
}
