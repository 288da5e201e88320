// 由 moregames 资源生成条目列表的界面：普通条目显示图标，分组条目展开为可选择的子列表
public final class BuildingScreen extends CursorListView {

	private WrappedTextView labelTemplate;	// 子列表标签的样式模板
	private SpriteSet games;	// 条目数据
	private WrappedTextView tooltipText;	// 按钮提示文本
	private PathWalker tooltipScroller;	// 提示文本的滚动器
	private PathWalker titleScroller;	// 标题文本的滚动器
	/**
	 * Maps each visible row index to its entry index in games. Entries can be skipped, so row and
	 * entry indices differ. The array has games.count slots, but only the first itemList.itemCount
	 * slots are filled.
	 */
	private int[] rowEntries;	// 每一行对应的条目

	/**
	 * Builds the helper objects once. refreshButtons and release attach them to the scene graph
	 * and detach them again on each cycle.
	 */
	public BuildingScreen() {
		super(22, 1933371);
		this.tooltipScroller = new PathWalker();
		this.titleScroller = new PathWalker();
		this.games = new SpriteSet();
		this.labelTemplate = new WrappedTextView();
	}

	/**
	 * Builds one row per entry from the games data loaded by init, so init must run first. A
	 * single entry becomes a centred icon row, plus an optional overlay tile. A group entry fills
	 * one of the script's prebuilt group widgets with a scrolling label and an icon per sub-item.
	 * Items with no text are dropped, and groups left empty get no row. Finally it trims the lists
	 * and restores the saved selection.
	 */
	public final void refreshButtons() {
		super.refreshButtons();
		this.tooltipText = (WrappedTextView)this.script.getObjectAt(12);
		final ObjectGraphReader objects = this.script;
		final ToggleWidget titleRow = (ToggleWidget)objects.getObjectAt(11);
		final Element titleText = titleRow.childAt(0);
		// Wraps the title row in a scroller. The scroller takes the row's old parent and position,
		// then the row moves inside it. release moves the row back under script object 0.
		this.titleScroller.init(titleText, titleRow, 30, 1, 1000);
		this.titleScroller.setParent(titleRow.parent);
		this.titleScroller.setPosition(titleRow.x, titleRow.y);
		titleRow.setParent(this.titleScroller);
		// 以第一个分组的首个标签为样式模板
		final WrappedTextView template = (WrappedTextView)((CarouselMenu)((ToggleWidget)objects.getObjectAt(15)).childAt(0)).getItem(0).childAt(0);
		this.labelTemplate.setBounds(template.x, template.y, template.width, template.height);
		final byte templateWrapMode = template.alignment;
		if (this.labelTemplate.alignment != templateWrapMode) {
			this.labelTemplate.alignment = templateWrapMode;
			this.labelTemplate.relayout();
		}
		this.labelTemplate.setStyle(template.style);
		this.labelTemplate.wrapWidth = template.width;
		final CarouselMenu itemList = this.itemList;
		int groupCount = 0;
		int plainCount = 0;
		int rowIndex = 0;
		// Caps how many group entries get a widget. The n-th group, counting from 0, uses script
		// object 15 + n. Any later groups are skipped and get no row.
		final int maxGroups = (Integer)objects.getObjectAt(13);
		final CarouselMenu buttonList = (CarouselMenu)objects.getObjectAt(5);
		final int count = this.games.count;
		itemList.setCapacity(count);
		this.rowEntries = new int[count];
		for (int i = 0; i < count; ++i) {
			if (!this.isGroup(i)) {
				// The first single entry reuses the script's row widget at object 14. Later single
				// entries get new widgets that copy its command and priority and target the button
				// list.
				final ToggleWidget rowTemplate = (ToggleWidget)objects.getObjectAt(14);
				final DrawableTile icon = new DrawableTile();
				icon.setImage(this.games.icons[0 + i]);
				// Centres the icon horizontally in the row. For example, a 60-wide row and a
				// 40-wide icon give x = 10.
				icon.setPosition((short)((rowTemplate.width - icon.width) / 2), icon.y);
				final ToggleWidget row;
				if (plainCount == 0) {
					row = rowTemplate;
					icon.setParent(rowTemplate);
				}
				else {
					row = new ToggleWidget();
					row.setShown(true);
					icon.setParent(row);
					row.command = rowTemplate.command;
					row.target = buttonList;
					row.priority = rowTemplate.priority;
				}
				row.setBounds(icon.x, icon.y, rowTemplate.width, rowTemplate.height);
				// The overlay for entry i sits in the second block of icons, at count + i. Its
				// stored offset is relative to the icon, and no tile is made when that slot is
				// null.
				final AnimatedImage overlay = this.games.icons[this.games.count + i];
				if (overlay != null) {
					final DrawableTile overlayTile = new DrawableTile();
					overlayTile.setPosition((short)(this.games.overlayX[i] + icon.x), (short)(this.games.overlayY[i] + icon.y));
					overlayTile.setImage(overlay);
					overlayTile.setParent(row);
					overlayTile.invalidate();
				}
				++plainCount;
				this.rowEntries[rowIndex] = i;
				WorldUtils.insertSprite(itemList, row, rowIndex);
				++rowIndex;
			}
			else if (groupCount < maxGroups && this.isGroup(i)) {
				// Looks up the group widget by groupCount rather than by i, so groups fill widgets
				// 15, 16, ... in catalog order.
				final ToggleWidget groupRow = (ToggleWidget)objects.getObjectAt(groupCount + 15);
				final CarouselMenu subList = (CarouselMenu)groupRow.childAt(0);
				int itemCount = this.games.itemCounts[i];
				subList.setCapacity(itemCount);
				final ChannelState entry = ImageCache.getEntry(-2144108471);
				final ObjectGraphReader fonts = entry.source;
				final CityRef itemStyle = (CityRef)fonts.getObjectAt(3);
				final CityRef measureStyle = (CityRef)fonts.getObjectAt(1);
				final ToggleWidget firstItem = subList.getItem(0);
				short textX = 0;
				short textY = 0;
				short textWidth = 0;
				short textHeight = 0;
				for (int j = 0; j < this.games.itemCounts[i]; ++j) {
					// Gives the position of item j in the sub-list after earlier removals.
					// itemCount drops by one per removed item. For example, with 3 items where
					// item 1 is removed: j=0 gives 0, j=1 gives 1 (removed), and j=2 gives 2-3+2 =
					// 1.
					final int at = j - this.games.itemCounts[i] + itemCount;
					final WrappedTextView label;
					final SceneNode iconBox;
					final DrawableTile itemIcon;
					final PathWalker scroller;
					// The loop starts at j = 0, so textX, textY, textWidth and textHeight are
					// computed here before any later item reuses them. This requires the resource
					// sub-list to have at least one item.
					if (j == 0) {
						// 复用资源中已有的首个子条目
						final ToggleWidget item = subList.getItem(0);
						label = (WrappedTextView)item.childAt(0);
						iconBox = (SceneNode)item.childAt(1);
						itemIcon = new DrawableTile();
						itemIcon.setParent(iconBox);
						final SceneNode clip = new SceneNode();
						// Text starts past the icon box, an 8-pixel gap and one panel slot. For
						// example, with iconBox.x 4, iconBox.width 24, slot 10 and item.x 0: textX
						// = 46 and textWidth = 200-24-8-8-10 = 150 for a 200-wide item.
						textX = (short)(iconBox.x + iconBox.width + 8 + this.choicePanel.getSlotWidth());
						textWidth = (short)(item.width - iconBox.width - 8 - 2 * (iconBox.x - item.x) - this.choicePanel.getSlotWidth());
						textY = item.y;
						textHeight = item.height;
						clip.setBounds(textX, textY, textWidth, textHeight);
						scroller = new PathWalker();
						scroller.init(label, clip, 30, 2, 600);
						scroller.setPosition(textX, textY);
						label.setParent(scroller);
						iconBox.setParent(null);
						scroller.setParent(item);
						iconBox.setParent(item);
						subList.selectIndex(0, false);
						this.choicePanel.arrange(item);
					}
					else {
						// 按首个子条目的布局新建子条目
						final ToggleWidget item = new ToggleWidget();
						label = new WrappedTextView();
						iconBox = new SceneNode();
						itemIcon = new DrawableTile();
						scroller = new PathWalker();
						label.setParent(scroller);
						scroller.setParent(item);
						iconBox.setParent(item);
						itemIcon.setParent(iconBox);
						// New items take the first item's bounds, command and priority, and their
						// icon box copies its geometry. The label shape comes from labelTemplate,
						// because the first label has already been moved into a scroller.
						item.setBounds(firstItem.x, firstItem.y, firstItem.width, firstItem.height);
						item.priority = firstItem.priority;
						item.command = firstItem.command;
						item.setShown(true);
						final WrappedTextView itemLabel = (WrappedTextView)((PathWalker)item.childAt(0)).childAt(0);
						final WrappedTextView prototype = this.labelTemplate;
						itemLabel.setBounds(prototype.x, prototype.y, prototype.width, prototype.height);
						final byte prototypeWrapMode = prototype.alignment;
						if (itemLabel.alignment != prototypeWrapMode) {
							itemLabel.alignment = prototypeWrapMode;
							itemLabel.relayout();
						}
						itemLabel.setStyle(prototype.style);
						itemLabel.wrapWidth = prototype.width;

						final SceneNode itemIconBox = (SceneNode)item.childAt(1);
						final SceneNode firstIconBox = (SceneNode)firstItem.childAt(1);
						itemIconBox.setBounds(firstIconBox.x, firstIconBox.y, firstIconBox.width, firstIconBox.height);
						final SceneNode clip = new SceneNode();
						clip.setBounds(textX, textY, textWidth, textHeight);
						scroller.init(label, clip, 30, 2, 600);
						scroller.setPosition(textX, textY);
						label.setStyle(itemStyle);
						WorldUtils.insertSprite(subList, item, at);
					}
					final ShortString text;
					// Only items with non-empty text are kept and laid out.
					if ((text = this.games.itemLabels[i][j]) != null && ValueTracker.lengthOf(text.chars) != 0) {
						// Sizes the label to its measured text width, so the scroller can compare
						// it with the clip width and scroll when it overflows.
						final short labelWidth = (short)measureStyle.measure(text, -1, true);
						label.setText(text);
						label.setSize(labelWidth, label.height);
						final Sprite image = this.games.itemIcons[i][j];
						itemIcon.setImage(image);
						// Centres the icon vertically in its box. For example, a 32-high box and a
						// 24-high image give y = 4.
						itemIcon.setPosition(itemIcon.x, (short)((iconBox.height - image.height) / 2));
						scroller.update();
					}
					else {
						// 没有文本的子条目不显示
						WorldUtils.removeSprite(subList, at);
						--itemCount;
						// Shifts the group's URLs left over the removed slot. This keeps itemUrls
						// indexed by the visible sub-item position, which onCommand and
						// refreshLeftKey use.
						System.arraycopy(this.games.itemUrls[i], at + 1, this.games.itemUrls[i], at, this.games.itemCounts[i] - at - 1);
					}
				}
				ImageCache.release(entry);
				subList.setCapacity(itemCount);
				subList.itemCount = itemCount;
				SavedRecords.layoutItems(subList, 0, 0, 1);
				++groupCount;
				// A group whose items were all dropped still uses up its widget slot but gets no
				// row.
				if (itemCount > 0) {
					this.rowEntries[rowIndex] = i;
					WorldUtils.insertSprite(itemList, groupRow, rowIndex);
					++rowIndex;
				}
			}
		}
		itemList.itemCount = rowIndex;
		itemList.setCapacity(rowIndex);
		SavedRecords.layoutItems(buttonList, 0, 0, 1);
		// Lays out the item list and restores the selection remembered in savedIndex.
		ByteStream.layoutItems(itemList, this.savedIndex, 0);
		itemList.selectIndex(this.savedIndex, true);
	}

	/**
	 * Undoes refreshButtons. It stops every scroller and detaches what was created. It puts the
	 * first sub-item label, the title row and the tooltip text back under their parents. Then it
	 * clears every games array and sets count to 0, so init must run again before the next
	 * refreshButtons.
	 */
	public final void release() {
		final int count = this.games.count;
		int groupCount = 0;
		final ObjectGraphReader objects = this.script;
		final int maxGroups = (Integer)objects.getObjectAt(13);
		for (int i = 0; i < count; ++i) {
			// Must walk entries in the same order and with the same cap as refreshButtons, so
			// groupCount picks the same widgets (15, 16, ...).
			if (groupCount < maxGroups && this.isGroup(i)) {
				final CarouselMenu subList = (CarouselMenu)((ToggleWidget)objects.getObjectAt(groupCount + 15)).childAt(0);
				for (int itemCount = subList.itemCount, j = 0; j < itemCount; ++j) {
					final SceneNode item = subList.getItem(j);
					final PathWalker scroller = (PathWalker)item.childAt(0);
					// Each scroller is reset and taken off its timeline before being detached.
					scroller.state = 0;
					scroller.leaveTimeline();
					final Element label = scroller.childAt(0);
					// Items after the first were created in refreshButtons, so their icon tile,
					// icon box, label and scroller are all detached.
					if (j != 0) {
						final SceneNode iconBox = (SceneNode)item.childAt(1);
						iconBox.childAt(0).setParent(null);
						iconBox.setParent(null);
						label.setParent(null);
						scroller.setParent(null);
					}
					else {
						// 首个子条目来自资源，把标签放回原处
						label.setParent(item);
						scroller.setParent(null);
					}
				}
				++groupCount;
			}
		}
		final PathWalker titleScroller = this.titleScroller;
		titleScroller.state = 0;
		titleScroller.leaveTimeline();
		final SceneNode originalParent = (SceneNode)objects.getObjectAt(0);
		((ToggleWidget)objects.getObjectAt(11)).setParent(originalParent);
		this.titleScroller.setParent(null);
		// showTooltip moves tooltipText into tooltipScroller. This moves it to whatever holds the
		// scroller before the scroller is detached.
		if (this.tooltipText != null) {
			if (this.tooltipScroller.parent != null) {
				this.tooltipText.setParent(this.tooltipScroller.parent);
			}
			this.tooltipText = null;
		}
		this.tooltipScroller.setParent(null);
		final PathWalker tooltipScroller = this.tooltipScroller;
		tooltipScroller.state = 0;
		tooltipScroller.leaveTimeline();
		// Called before the games data is cleared below.
		super.release();
		final SpriteSet games;
		// Matches the six text blocks and two icon blocks allocated in init.
		final int textCount = (games = this.games).count * 6;
		final int iconCount = games.count << 1;
		for (int k = 0; k < textCount; ++k) {
			games.texts[k] = null;
		}
		for (int l = 0; l < iconCount; ++l) {
			games.icons[l] = null;
		}
		for (int row = 0; row < games.count; ++row) {
			for (int item = 0; item < games.itemCounts[row]; ++item) {
				games.itemIcons[row][item] = null;
				games.itemLabels[row][item] = null;
				games.itemUrls[row][item] = null;
			}
			games.itemIcons[row] = null;
			games.itemLabels[row] = null;
			games.itemUrls[row] = null;
		}
		games.kinds = null;
		games.texts = null;
		games.icons = null;
		games.itemIcons = null;
		games.itemLabels = null;
		games.itemUrls = null;
		games.itemIcons = null;
		games.overlayX = null;
		games.overlayY = null;
		games.itemCounts = null;
		games.count = 0;
	}

	/**
	 * Loads the catalog and fills games with parallel arrays, one slot per catalog entry. For an
	 * entry i with count entries, texts hold title (i), subtitle (count+i), description
	 * (2count+i), primary URL (3count+i), secondary URL (4count+i) and group title (5count+i).
	 * icons hold the main icon (i) and the overlay (count+i).
	 */
	public final void init() {
		super.init();
		final short languageId = ShortTable.getCurrent().language;
		final SpriteSet games = this.games;
		TileLoader.parseHeader(ResourceStream.readResource(ValueTracker.decodeString(ValueTracker.encodeString("hdr"))));
		final int languageIndex;
		// The current language is looked up among known languages, with index 0 as the fallback.
		// appendQueryParams uses the same fallback.
		if ((languageIndex = SpriteSet.findIndex(languageId)) >= 0) {
			TileLoader.setLanguage(languageIndex);
		}
		else {
			TileLoader.setLanguage(0);
		}
		TileLoader.loadTable(12);
		final MoreGamesCatalog catalog = new MoreGamesCatalog();
		catalog.load(ResourceStream.readResource(ValueTracker.decodeString(ValueTracker.encodeString("moregames"))));
		catalog.parse();
		games.count = catalog.entries.length;
		final int count = games.count;
		games.kinds = new byte[games.count];
		games.texts = new ShortString[count * 6];
		games.icons = new AnimatedImage[count << 1];
		games.overlayX = new short[count];
		games.overlayY = new short[count];
		games.itemCounts = new int[count];
		games.itemIcons = new AnimatedImage[count][];
		games.itemLabels = new ShortString[count][];
		games.itemUrls = new ShortString[count][];
		for (int i = 0; i < count; ++i) {
			// 最高位为 1 的条目是分组，其余是单个游戏（-1 为固定条目）
			if (catalog.entries[i] == -1 || (catalog.entries[i] & Integer.MIN_VALUE) == 0x0) {
				catalog.gameIndex = catalog.entries[i];
				if (catalog.gameIndex != -1) {
					try {
						// Icon names are built as "mgi" + the lowercased game code + ".png". On
						// any failure the name becomes null and no icon is loaded.
						catalog.iconName = new String(new StringBuffer().append("mgi").append(catalog.gameCodes[catalog.gameIndex].toLowerCase()).append(".png").toString());
					}
					catch (Exception ex) {
						catalog.iconName = null;
					}
					final byte language = TileLoader.language;
					catalog.overlayName = null;
					catalog.overlayX = -1;
					catalog.overlayY = -1;
					// An overlay is set only when the current language has an overlay table and
					// this game's X offset there is not -1. Otherwise the name stays null and the
					// offsets stay -1.
					if (catalog.overlayXs[language] != null) {
						if (catalog.overlayXs[language][catalog.gameIndex] != -1) {
							try {
								catalog.overlayName = new String(new StringBuffer().append("mgi").append(catalog.gameCodes[catalog.gameIndex].toLowerCase()).append("_").append(TileLoader.language).append(".png").toString());
								catalog.overlayX = catalog.overlayXs[language][catalog.gameIndex];
								catalog.overlayY = catalog.overlayYs[language][catalog.gameIndex];
							}
							catch (Exception ex2) {}
						}
					}
					catalog.title = TileLoader.findString(catalog.titleIds[catalog.gameIndex]);
					catalog.subtitle = TileLoader.findString(catalog.subtitleIds[catalog.gameIndex]);
					catalog.description = TileLoader.findString(catalog.descriptionIds[catalog.gameIndex]);
				}
				else {
					// A -1 entry uses a fixed icon and the catalog's default texts 1 to 3 instead
					// of a game's string ids.
					try {
						catalog.iconName = new String(new StringBuffer().append("mgi").append("LOG".toLowerCase()).append(".png").toString());
					}
					catch (Exception ex3) {}
					catalog.overlayName = null;
					catalog.overlayX = -1;
					catalog.overlayY = -1;
					catalog.title = catalog.defaultTexts[1];
					catalog.subtitle = catalog.defaultTexts[2];
					catalog.description = catalog.defaultTexts[3];
					if (catalog.mode == 2 && catalog.secondaryUrls[i] != null) {
						catalog.secondaryUrls[i].compareTo("");
					}
				}
				catalog.entryType = 0;
			}
			else {
				// Masks off the top bit to get the group index.
				catalog.groupIndex = (catalog.entries[i] & Integer.MAX_VALUE);

				// The catalog's itemTexts, itemIconNames and itemUrls scratch arrays are reused
				// for each group. Only the first itemCount slots are read back below.
				for (int k = 0; k < catalog.groupItemTextIds[catalog.groupIndex].length; ++k) {
					catalog.itemTexts[k] = TileLoader.findString(catalog.groupItemTextIds[catalog.groupIndex][k]);
					try {
						catalog.itemIconNames[k] = new String(new StringBuffer().append("mgc").append(catalog.groupItemCodes[catalog.groupIndex][k].toLowerCase()).append(".png").toString());
					}
					catch (Exception ex4) {}
					// Each item's URL is read from the application property "MG_BUYURI_" + item
					// code.
					catalog.itemUrls[k] = ValueTracker.decodeString(GameScene3.readAppProperty(ValueTracker.encodeString(new StringBuffer().append("MG_BUYURI_").append(catalog.groupItemCodes[catalog.groupIndex][k]).toString())));
				}
				catalog.groupTitle = TileLoader.findString(catalog.groupTitleIds[catalog.groupIndex]);
				catalog.itemCount = catalog.groupItemTextIds[catalog.groupIndex].length;
				catalog.entryType = 3;
			}
			// entryType 0 marks a single entry and 3 marks a group. Kinds store these as 0 and 1,
			// which isGroup tests.
			if (catalog.entryType == 0) {
				games.kinds[i] = 0;
				final PackedString title = catalog.title;
				ShortString titleText = null;
				if (title != null) titleText = ValueTracker.encodeString(title.toString());
				games.texts[0 + i] = titleText;
				final PackedString subtitle = catalog.subtitle;
				ShortString subtitleText = null;
				if (subtitle != null) subtitleText = ValueTracker.encodeString(subtitle.toString());
				games.texts[count + i] = subtitleText;
				final PackedString description = catalog.description;
				ShortString descriptionText = null;
				if (description != null) descriptionText = ValueTracker.encodeString(description.toString());
				games.texts[(count << 1) + i] = descriptionText;
				final String primaryUrl;
				// A missing URL or the literal "NULL" both become null, so the matching button is
				// not offered.
				if ((primaryUrl = catalog.primaryUrls[i]) != null && !primaryUrl.equals("NULL")) {
					games.texts[count * 3 + i] = ValueTracker.encodeString(primaryUrl);
				}
				else {
					games.texts[count * 3 + i] = null;
				}
				final String secondaryUrl;
				if ((secondaryUrl = catalog.secondaryUrls[i]) != null && !secondaryUrl.equals("NULL")) {
					games.texts[(count << 2) + i] = ValueTracker.encodeString(secondaryUrl);
				}
				else {
					games.texts[(count << 2) + i] = null;
				}
				games.icons[0 + i] = SpriteSet.loadImage(catalog.iconName);
				games.icons[count + i] = SpriteSet.loadImage(catalog.overlayName);
				games.overlayX[i] = catalog.overlayX;
				games.overlayY[i] = catalog.overlayY;
			}
			else {
				games.kinds[i] = 1;
				games.itemIcons[i] = new AnimatedImage[catalog.itemCount];
				games.itemLabels[i] = new ShortString[catalog.itemCount];
				games.itemUrls[i] = new ShortString[catalog.itemCount];
				games.itemCounts[i] = catalog.itemCount;
				for (int k = 0; k < catalog.itemCount; ++k) {
					games.itemIcons[i][k] = SpriteSet.loadImage(catalog.itemIconNames[k]);
					final PackedString itemText = catalog.itemTexts[k];
					ShortString label = null;
					if (itemText != null) label = ValueTracker.encodeString(itemText.toString());
					games.itemLabels[i][k] = label;
					final String url;
					if ((url = catalog.itemUrls[k]) != null && !url.equals("NULL")) {
						games.itemUrls[i][k] = ValueTracker.encodeString(url);
					}
					else {
						games.itemUrls[i][k] = null;
					}
				}
				final PackedString groupTitle = catalog.groupTitle;
				ShortString groupTitleText = null;
				if (groupTitle != null) groupTitleText = ValueTracker.encodeString(groupTitle.toString());
				games.texts[count * 5 + i] = groupTitleText;
			}
		}
		// Called after every findString lookup above has finished.
		TileLoader.clearTableGroup();
	}

	/**
	 * Plain rows send their commands to the highlighted button. Group rows turn the selected
	 * sub-item's URL into a command first. Anything else, including command 0, goes to the base
	 * class.
	 */
	public final boolean onCommand(int command) {
		boolean handled = false;
		final InputState links = ((GameMain)simcitydeluxe.game.main).state.links;
		final ObjectGraphReader objects = this.script;
		final ToggleWidget primaryButton = (ToggleWidget)objects.getObjectAt(6);
		final ToggleWidget secondaryButton = (ToggleWidget)objects.getObjectAt(7);
		final int selected = this.itemList.selectedIndex;
		final boolean isGroupRow = this.isGroup(this.rowEntries[selected]);
		ToggleWidget subItem = null;
		CarouselMenu subList = null;
		int subIndex = 0;
		if (isGroupRow) {
			subList = (CarouselMenu)this.itemList.getItem(selected).childAt(0);
			subIndex = subList.selectedIndex;
			subItem = subList.getItem(subIndex);
		}
		// On a single-entry row, -52 and either button's own command are sent on as the command of
		// whichever button is selected in the button list. Nothing is handled when the list is
		// empty.
		if (!isGroupRow && command != 0 && (command == -52 || command == primaryButton.command || command == secondaryButton.command)) {
			final CarouselMenu buttonList;
			if ((buttonList = (CarouselMenu)objects.getObjectAt(5)).itemCount > 0) {
				handled = super.onCommand(buttonList.getItem(buttonList.selectedIndex).command);
			}
		}
		else if (isGroupRow && command != 0 && (command == -52 || command == subItem.command)) {
			// Indexed by sub-list position, which works because refreshButtons shifts itemUrls as
			// it drops items.
			final ShortString url = this.games.itemUrls[this.rowEntries[selected]][subIndex];
			// primaryEnabled is true only while getItemCommand runs, so the flag reflects the
			// current sub-item's URL. It is cleared again right after.
			links.primaryEnabled = url != null;
			if (url != null) {
				final ShortString fullUrl = appendQueryParams(url);
				links.primaryUrl.set(fullUrl);
			}
			subItem.command = (short)links.getItemCommand();
			links.primaryEnabled = false;
			if (subList.itemCount > 0) {
				handled = super.onCommand(subItem.command);
			}
		}
		else {
			handled = super.onCommand(command);
		}
		return handled;
	}

	public final boolean dispatch(final Element element, final int event, final int value) {
		boolean handled = super.dispatch(element, event, value);
		// Event -127 first redraws the tooltip for any element other than its own scroller. It
		// rebuilds the detail view only when value is 1 and the element is the selected row.
		if (event == -127) {
			if (this.tooltipText != null && element != this.tooltipScroller) {
				this.showTooltip();
			}
			final int selected;
			if (value == 1 && (selected = this.itemList.selectedIndex) != -1 && element == this.itemList.getItem(selected)) {
				if (this.isGroup(this.rowEntries[selected])) {
					// 分组条目：展开子列表
					this.setPanelVisible(false);
					final ObjectGraphReader objects = this.script;
					layoutRow(this.itemList, selected);
					final ToggleWidget row = this.itemList.getItem(selected);
					final CarouselMenu subList = (CarouselMenu)row.childAt(0);
					final Element viewport = subList.container;
					final short arrowHeight = ((SceneNode)subList.childAt(1)).height;
					// The viewport leaves room for the arrow strip and a 17-pixel margin. For
					// example, a 120-high list with 16-high arrows gives 87.
					viewport.setSize(subList.width, (short)(subList.height - arrowHeight - 17));

					final ToggleWidget first = subList.getItem(0);
					first.reset();
					// The row targets its first sub-item, and the sub-list header (object 8) shows
					// the group title from text block 5.
					row.target = first;
					subList.selectIndex(0, true);
					this.choicePanel.arrange(first);
					CityManager.dispatchEvent(this, first, event, value);
					((WrappedTextView)objects.getObjectAt(8)).setText(this.games.texts[this.games.count * 5 + this.rowEntries[selected]]);
					subList.updateScrollers();
				}
				else {
					// 普通条目：显示标题、说明和按钮
					this.setPanelVisible(true);
					final ObjectGraphReader objects = this.script;
					layoutRow(this.itemList, selected);
					final Element title = ((ToggleWidget)objects.getObjectAt(11)).childAt(0);
					((WrappedTextView)title).setText(this.games.texts[0 + this.rowEntries[selected]]);
					((WrappedTextView)objects.getObjectAt(10)).setText(this.games.texts[(this.games.count << 1) + this.rowEntries[selected]]);
					final PathWalker titleScroller = this.titleScroller;
					// The title scroller is stopped and its anchor reset, so overflows is measured
					// from the top for the new title.
					titleScroller.state = 0;
					titleScroller.leaveTimeline();
					this.titleScroller.anchorY = 0;
					this.titleScroller.update();
					if (this.titleScroller.overflows) {
						this.titleScroller.activate();
					}
					else {
						// 放得下时垂直居中
						this.titleScroller.anchorY = (short)(this.titleScroller.getScrollY() + (this.titleScroller.height - title.height) / 2);
						this.titleScroller.update();
					}

					((WrappedTextView)objects.getObjectAt(12)).setText(this.games.texts[this.games.count + this.rowEntries[selected]]);
					final CarouselMenu buttonList = (CarouselMenu)objects.getObjectAt(5);
					final ToggleWidget primaryButton = (ToggleWidget)objects.getObjectAt(6);
					final ToggleWidget secondaryButton = (ToggleWidget)objects.getObjectAt(7);
					((WrappedTextView)objects.getObjectAt(8)).setText((ShortString)objects.getObjectAt(9));
					final InputState links = ((GameMain)simcitydeluxe.game.main).state.links;
					// Takes out any buttons the previous entry added, always from slot 0, before
					// re-inserting the ones this entry supports.
					if (primaryButton.isVisible()) {
						WorldUtils.removeSprite(buttonList, 0);
					}
					if (secondaryButton.isVisible()) {
						WorldUtils.removeSprite(buttonList, 0);
					}
					final ShortString primaryUrl = this.games.texts[this.games.count * 3 + this.rowEntries[selected]];
					links.primaryEnabled = primaryUrl != null;
					if (primaryUrl != null) {
						final ShortString fullUrl = appendQueryParams(primaryUrl);
						links.primaryUrl.set(fullUrl);
					}
					// The same enable, query and disable pattern as onCommand. A zero command
					// means no button. The secondary button goes to slot 1 when the primary is
					// present, otherwise to slot 0.
					final int primaryCommand = links.getPrimaryCommand();
					primaryButton.command = (short)primaryCommand;
					links.primaryEnabled = false;
					int nextSlot = 0;
					if (primaryCommand != 0) {
						nextSlot = 1;
						WorldUtils.insertSprite(buttonList, primaryButton, 0);
					}
					final ShortString secondaryUrl = this.games.texts[(this.games.count << 2) + this.rowEntries[selected]];
					links.secondaryEnabled = secondaryUrl != null;
					if (secondaryUrl != null) {
						final ShortString fullUrl = appendQueryParams(secondaryUrl);
						links.secondaryUrl.set(fullUrl);
					}
					final int secondaryCommand = links.getSecondaryCommand();
					secondaryButton.command = (short)secondaryCommand;
					links.secondaryEnabled = false;
					if (secondaryCommand != 0) {
						WorldUtils.insertSprite(buttonList, secondaryButton, nextSlot);
					}
					if (this.tooltipScroller != null) {
						this.showTooltip();
					}
					// The first button gets the hover and the second loses it. The panel and left
					// key are enabled only when at least one button exists.
					if (buttonList.itemCount > 0) {
						buttonList.selectIndex(0, false);
						buttonList.getItem(0).updateHover(true, false, true);
						if (buttonList.itemCount > 1) {
							buttonList.getItem(1).updateHover(false, false, true);
						}
						buttonList.refresh();
						this.choicePanel.arrange(buttonList.getItem(0));
						this.choicePanel.setEnabled(true);
						this.leftPanel.setEnabledState(true);
					}
					else {
						this.choicePanel.setEnabled(false);
						this.leftPanel.setEnabledState(false);
					}
				}
			}
		}
		else {
			final int selected;
			// Event -111 with value 1 on a group row only refreshes the left key, and counts as
			// handled.
			if (event == -111 && value == 1 && (selected = this.itemList.selectedIndex) != -1 && this.isGroup(this.rowEntries[selected])) {
				this.refreshLeftKey(selected);
				handled = true;
			}
		}
		return handled;
	}

	/** Shown: its first game's links take the keys and the soft keys are set. */
	public final void takeFocus() {
		super.takeFocus();
		this.resetButtons();
	}

	/**
	 * On a group row, the left key depends on the selected sub-item's URL. Otherwise it is enabled
	 * only when the button list (object 5) is not empty.
	 */
	public final void resetButtons() {
		super.resetButtons();
		final int selected = this.itemList.selectedIndex;
		if (this.isGroup(this.rowEntries[selected])) {
			this.refreshLeftKey(selected);
			return;
		}
		this.leftPanel.setEnabledState(((CarouselMenu)this.script.getObjectAt(5)).itemCount > 0);
	}

	/**
	 * Toggles the button list, choice panel, title and description only when the visibility really
	 * changes. It always resets and selects the first button, so the list needs at least one item.
	 */
	private void setPanelVisible(final boolean visible) {
		final ObjectGraphReader objects = this.script;
		final CarouselMenu buttonList = (CarouselMenu)objects.getObjectAt(5);
		if (buttonList.isVisible() != visible) {
			buttonList.setVisible(visible);
			this.choicePanel.setEnabled(visible);
			this.titleScroller.setVisible(visible);
			((WrappedTextView)objects.getObjectAt(10)).setVisible(visible);
		}
		final ToggleWidget first = buttonList.getItem(0);
		first.reset();
		buttonList.selectIndex(0, true);
		this.choicePanel.arrange(first);
	}

	// 在地址后追加 ctx 和 lng 参数
	private static ShortString appendQueryParams(final ShortString link) {
		// Builds on a new ShortString made from link. A link without '?' gets "?ctx=" and one with
		// '?' gets "&ctx=". Then come the links context, "&lng=" and the current language code.
		final ShortString url = new ShortString(link);
		final InputState links = ((GameMain)simcitydeluxe.game.main).state.links;
		final ShortString amp = new ShortString(ValueTracker.encodeString("&"));
		final ShortString eq = new ShortString(ValueTracker.encodeString("="));
		if (url.indexOf((short)63) < 0) { // '?'
			url.concat(ValueTracker.encodeString("?"));
		}
		else {
			url.concat(amp);
		}
		url.concat(ValueTracker.encodeString("ctx"));
		url.concat(eq);
		url.concat(links.urlContext);
		url.concat(amp);
		// Uses the same language lookup and index-0 fallback as init.
		int languageIndex = SpriteSet.findIndex(ShortTable.getCurrent().language);
		if (languageIndex < 0) {
			languageIndex = 0;
		}
		url.concat(ValueTracker.encodeString("lng"));
		url.concat(eq);
		url.concat(ValueTracker.encodeString(TileLoader.langCodes[languageIndex]));
		return url;
	}

	// 把选中行的视口和左右箭头居中到该行，并重新排列各项
	private static void layoutRow(final CarouselMenu list, final int index) {
		final SceneNode viewport = list.container;
		final SceneNode arrows = (SceneNode)list.childAt(1);
		final Element selected = list.getItem(index);
		final Element leftArrow = arrows.childAt(0);
		final Element rightArrow = arrows.childAt(1);
		final short listWidth = list.width;
		final short listHeight = list.height;
		final short itemWidth = selected.width;
		final short itemHeight = selected.height;
		final short itemY = selected.y;
		final short arrowWidth = leftArrow.width;
		final int arrowY = itemY + (itemHeight - leftArrow.height) / 2;
		// Centres the viewport on the list and puts the arrows just outside it. For example, a
		// 240-wide list and a 160-wide item give left = 40, a left arrow at 40 minus its width,
		// and a right arrow at 200.
		final int left = (listWidth - itemWidth) / 2;
		viewport.setPosition((short)left, (short)0);
		viewport.setSize(itemWidth, itemHeight);
		list.container = viewport;
		arrows.setSize(listWidth, listHeight);
		arrows.setPosition((short)0, (short)0);
		leftArrow.setPosition((short)(left - arrowWidth), (short)arrowY);
		rightArrow.setPosition((short)(left + itemWidth), (short)arrowY);
		final int count = list.itemCount;
		int itemX = 0;
		// Moves every item into the viewport side by side, with item i at x = i × itemWidth. A
		// label in the first child slot is centred vertically.
		for (int i = 0; i < count; ++i) {
			final ToggleWidget item = list.getItem(i);
			item.setParent(viewport);
			item.setPosition((short)itemX, itemY);
			itemX += itemWidth;
			if (item.childCount() > 0 && item.childAt(0) instanceof WrappedTextView) {
				final Element label = item.childAt(0);
				label.setPosition(label.x, (short)((itemHeight - label.height) / 2));
			}
		}
	}

	// 在按钮栏上显示滚动提示文本
	private void showTooltip() {
		final ObjectGraphReader reader = this.script;
		final ToggleWidget anchor = (ToggleWidget)reader.getObjectAt(7);
		final CarouselMenu buttonList = (CarouselMenu)reader.getObjectAt(5);

		final SceneNode clip = new SceneNode();
		// The clip is narrower than the button by four panel slots. Text wider than the clip
		// scrolls.
		clip.setSize((short)(anchor.width - (this.choicePanel.getSlotWidth() << 2)), anchor.height);

		this.tooltipText.setParent(this.tooltipScroller);
		this.tooltipText.setPosition((short)0, (short)0);

		final ChannelState entry = ImageCache.getEntry(-2144108471);
		final ObjectGraphReader fonts = entry.source;
		final CityRef style;
		if (buttonList.selectedIndex == 1 || buttonList.itemCount == 1) {
			style = (CityRef)fonts.getObjectAt(1);
		}
		else {
			style = (CityRef)fonts.getObjectAt(3);
		}

		final short textWidth = (short)style.measure(this.tooltipText.text, -1, true);
		this.tooltipText.setSize(textWidth, this.tooltipText.height);

		ImageCache.release(entry);

		this.tooltipScroller.init(this.tooltipText, clip, 40, 2, 1000);

		// Text starts two slots in by default and is centred when it fits. For example, a 200-wide
		// list, slot 10 and 100-wide text give 100 < 160, so left = 50.
		short left = (short)(this.choicePanel.getSlotWidth() << 1);
		// 文本放得下时水平居中
		if (textWidth < buttonList.width - (this.choicePanel.getSlotWidth() << 2)) {
			left = (short)((buttonList.width - textWidth) / 2);
		}
		this.tooltipScroller.setPosition(left, (short)0);
		this.tooltipScroller.setParent(anchor);
		this.tooltipScroller.update();
		this.tooltipScroller.activate();
	}

	/**
	 * Entries of kind 1 are groups and kind 0 are single entries, as set in init. The index is an
	 * entry index, not a row index.
	 */
	private boolean isGroup(final int index) {
		return this.games.kinds[index] == 1;
	}

	/**
	 * Enables the left key only when the selected sub-item's URL yields a non-zero item command.
	 * The enable flag is set only for that query.
	 */
	private void refreshLeftKey(final int index) {
		final CarouselMenu subList = (CarouselMenu)this.itemList.getItem(index).childAt(0);
		final InputState links = ((GameMain)simcitydeluxe.game.main).state.links;
		final int subIndex = subList.selectedIndex;
		links.primaryEnabled = (this.games.itemUrls[this.rowEntries[index]][subIndex] != null);
		final int command = links.getItemCommand();
		links.primaryEnabled = false;
		this.leftPanel.setEnabledState(command != 0);
	}
}
