// 由 moregames 资源生成条目列表的界面：普通条目显示图标，分组条目展开为可选择的子列表
public final class BuildingScreen extends CursorListView {

	private WrappedTextView cursorSprite;	// 子列表标签的样式模板
	private SpriteSet cityMap;	// 条目数据
	private WrappedTextView tooltipSprite;	// 按钮提示文本
	private PathWalker tooltipMenu;	// 提示文本的滚动器
	private PathWalker menuBar;	// 标题文本的滚动器
	private int[] rowEntries;	// 每一行对应的条目

	public BuildingScreen() {
		super(22, 1933371);
		this.tooltipMenu = new PathWalker();
		this.menuBar = new PathWalker();
		this.cityMap = new SpriteSet();
		this.cursorSprite = new WrappedTextView();
	}

	public final void refreshButtons() {
		super.refreshButtons();
		this.tooltipSprite = (WrappedTextView)this.script.getObjectAt(12);
		final ObjectGraphReader grid = this.script;
		final ToggleWidget titleRow = (ToggleWidget)grid.getObjectAt(11);
		final Element titleText = titleRow.childAt(0);
		this.menuBar.init(titleText, titleRow, 30, 1, 1000);
		this.menuBar.setParent(titleRow.parent);
		this.menuBar.setPosition(titleRow.x, titleRow.y);
		titleRow.setParent(this.menuBar);
		// 以第一个分组的首个标签为样式模板
		final WrappedTextView template = (WrappedTextView)((CarouselMenu)((ToggleWidget)grid.getObjectAt(15)).childAt(0)).getItem(0).childAt(0);
		this.cursorSprite.setBounds(template.x, template.y, template.width, template.height);
		final byte templateWrapMode = template.state;
		if (this.cursorSprite.state != templateWrapMode) {
			this.cursorSprite.state = templateWrapMode;
			this.cursorSprite.relayout();
		}
		this.cursorSprite.setStyle(template.style);
		this.cursorSprite.wrapWidth = template.width;
		final CarouselMenu itemList = this.itemList;
		int specialCount = 0;
		int plainCount = 0;
		int rowIndex = 0;
		final int maxSpecialRows = (Integer)grid.getObjectAt(13);
		final CarouselMenu buttonList = (CarouselMenu)grid.getObjectAt(5);
		final int count = this.cityMap.count;
		itemList.resize(count);
		this.rowEntries = new int[count];
		for (int i = 0; i < count; ++i) {
			if (!this.isSpecialCell(i)) {
				final ToggleWidget rowTemplate = (ToggleWidget)grid.getObjectAt(14);
				final DrawableTile icon = new DrawableTile();
				icon.setImage(this.cityMap.icons[0 + i]);
				icon.setPosition((short)((rowTemplate.width - icon.width) / 2), icon.y);
				final ToggleWidget row;
				if (plainCount == 0) {
					row = rowTemplate;
					icon.setParent(rowTemplate);
				}
				else {
					row = new ToggleWidget();
					row.setVisible2(true);
					icon.setParent(row);
					row.delay = rowTemplate.delay;
					row.target = buttonList;
					row.priority = (byte)rowTemplate.priority;
				}
				row.setBounds(icon.x, icon.y, rowTemplate.width, rowTemplate.height);
				final AnimatedImage overlay = this.cityMap.icons[this.cityMap.count + i];
				if (overlay != null) {
					final DrawableTile overlayTile = new DrawableTile();
					overlayTile.setPosition((short)(this.cityMap.overlayX[i] + icon.x), (short)(this.cityMap.overlayY[i] + icon.y));
					overlayTile.setImage(overlay);
					overlayTile.setParent(row);
					overlayTile.invalidate();
				}
				++plainCount;
				this.rowEntries[rowIndex] = i;
				WorldUtils.insertSprite(itemList, row, rowIndex);
				++rowIndex;
			}
			else if (specialCount < maxSpecialRows && this.isSpecialCell(i)) {
				final ToggleWidget specialRow = (ToggleWidget)grid.getObjectAt(specialCount + 15);
				final CarouselMenu subList = (CarouselMenu)specialRow.childAt(0);
				int itemCount = this.cityMap.itemCounts[i];
				subList.resize(itemCount);
				final ChannelState entry = ImageCache.getEntry(-2144108471);
				final ObjectGraphReader fonts = entry.source;
				final CityRef itemStyle = (CityRef)fonts.getObjectAt(3);
				final CityRef measureStyle = (CityRef)fonts.getObjectAt(1);
				final ToggleWidget firstItem = subList.getItem(0);
				short textX = 0;
				short textY = 0;
				short textWidth = 0;
				short textHeight = 0;
				for (int j = 0; j < this.cityMap.itemCounts[i]; ++j) {
					final int at = j - this.cityMap.itemCounts[i] + itemCount;
					final WrappedTextView label;
					final SceneNode iconBox;
					final DrawableTile itemIcon;
					final PathWalker scroller;
					if (j == 0) {
						// 复用资源中已有的首个子条目
						final ToggleWidget item = subList.getItem(0);
						label = (WrappedTextView)item.childAt(0);
						iconBox = (SceneNode)item.childAt(1);
						itemIcon = new DrawableTile();
						itemIcon.setParent(iconBox);
						final SceneNode clip = new SceneNode();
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
						this.choicePanel.arrange((Element)item);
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
						item.setBounds(firstItem.x, firstItem.y, firstItem.width, firstItem.height);
						item.priority = (byte)firstItem.priority;
						item.delay = firstItem.delay;
						item.setVisible2(true);
						final WrappedTextView itemLabel = (WrappedTextView)((PathWalker)item.childAt(0)).childAt(0);
						final WrappedTextView prototype = this.cursorSprite;
						itemLabel.setBounds(prototype.x, prototype.y, prototype.width, prototype.height);
						final byte prototypeWrapMode = prototype.state;
						if (itemLabel.state != prototypeWrapMode) {
							itemLabel.state = prototypeWrapMode;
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
					if ((text = this.cityMap.itemLabels[i][j]) != null && ValueTracker.lengthOf(text.chars) != 0) {
						final short labelWidth = (short)measureStyle.measure(text, -1, true);
						label.setText(text);
						label.setSize(labelWidth, label.height);
						final Sprite image = this.cityMap.itemIcons[i][j];
						itemIcon.setImage(image);
						itemIcon.setPosition(itemIcon.x, (short)((iconBox.height - image.height) / 2));
						scroller.update();
					}
					else {
						// 没有文本的子条目不显示
						WorldUtils.removeSprite(subList, at);
						--itemCount;
						System.arraycopy(this.cityMap.itemUrls[i], at + 1, this.cityMap.itemUrls[i], at, this.cityMap.itemCounts[i] - at - 1);
					}
				}
				ImageCache.release(entry);
				subList.resize(itemCount);
				subList.itemCount = itemCount;
				SavedRecords.layoutItems(subList, 0, 0, 1);
				++specialCount;
				if (itemCount > 0) {
					this.rowEntries[rowIndex] = i;
					WorldUtils.insertSprite(itemList, specialRow, rowIndex);
					++rowIndex;
				}
			}
		}
		itemList.itemCount = rowIndex;
		itemList.resize(rowIndex);
		SavedRecords.layoutItems(buttonList, 0, 0, 1);
		ByteStream.layoutItems(itemList, this.savedIndex, 0);
		itemList.selectIndex(this.savedIndex, true);
	}

	public final void release() {
		final int count = this.cityMap.count;
		int specialCount = 0;
		final ObjectGraphReader grid = this.script;
		final int maxSpecialRows = (Integer)grid.getObjectAt(13);
		for (int i = 0; i < count; ++i) {
			if (specialCount < maxSpecialRows && this.isSpecialCell(i)) {
				final CarouselMenu subList = (CarouselMenu)((ToggleWidget)grid.getObjectAt(specialCount + 15)).childAt(0);
				for (int itemCount = subList.itemCount, j = 0; j < itemCount; ++j) {
					final SceneNode item = subList.getItem(j);
					final PathWalker scroller = (PathWalker)item.childAt(0);
					scroller.state = 0;
					scroller.leaveTimeline();
					final Element label = scroller.childAt(0);
					if (j != 0) {
						final SceneNode iconBox = (SceneNode)item.childAt(1);
						((DrawableTile)iconBox.childAt(0)).setParent(null);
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
				++specialCount;
			}
		}
		final PathWalker menuBar = this.menuBar;
		menuBar.state = 0;
		menuBar.leaveTimeline();
		final SceneNode originalParent = (SceneNode)grid.getObjectAt(0);
		((ToggleWidget)grid.getObjectAt(11)).setParent(originalParent);
		this.menuBar.setParent(null);
		if (this.tooltipSprite != null) {
			if (this.tooltipMenu.parent != null) {
				this.tooltipSprite.setParent(this.tooltipMenu.parent);
			}
			this.tooltipSprite = null;
		}
		this.tooltipMenu.setParent(null);
		final PathWalker tooltipMenu = this.tooltipMenu;
		tooltipMenu.state = 0;
		tooltipMenu.leaveTimeline();
		super.release();
		final SpriteSet cityMap;
		final int textCount = (cityMap = this.cityMap).count * 6;
		final int iconCount = cityMap.count << 1;
		for (int k = 0; k < textCount; ++k) {
			cityMap.texts[k] = null;
		}
		for (int l = 0; l < iconCount; ++l) {
			cityMap.icons[l] = null;
		}
		for (int row = 0; row < cityMap.count; ++row) {
			for (int item = 0; item < cityMap.itemCounts[row]; ++item) {
				cityMap.itemIcons[row][item] = null;
				cityMap.itemLabels[row][item] = null;
				cityMap.itemUrls[row][item] = null;
			}
			cityMap.itemIcons[row] = null;
			cityMap.itemLabels[row] = null;
			cityMap.itemUrls[row] = null;
		}
		cityMap.kinds = null;
		cityMap.texts = null;
		cityMap.icons = null;
		cityMap.itemIcons = null;
		cityMap.itemLabels = null;
		cityMap.itemUrls = null;
		cityMap.itemIcons = null;
		cityMap.overlayX = null;
		cityMap.overlayY = null;
		cityMap.itemCounts = null;
		cityMap.count = 0;
	}

	public final void init() {
		super.init();
		final short defaultSize = ShortTable.getCurrent().language;
		final SpriteSet cityMap = this.cityMap;
		TileLoader.parseHeader(ResourceStream.readResource(ValueTracker.decodeString(ValueTracker.encodeString("hdr"))));
		final int languageIndex;
		if ((languageIndex = SpriteSet.findIndex(defaultSize)) >= 0) {
			TileLoader.setLanguage(languageIndex);
		}
		else {
			TileLoader.setLanguage(0);
		}
		TileLoader.loadTable(12);
		final MoreGamesCatalog catalog = new MoreGamesCatalog();
		catalog.load(ResourceStream.readResource(ValueTracker.decodeString(ValueTracker.encodeString("moregames"))));
		catalog.parse();
		cityMap.count = catalog.entries.length;
		final int count = cityMap.count;
		cityMap.kinds = new byte[cityMap.count];
		cityMap.texts = new ShortString[count * 6];
		cityMap.icons = new AnimatedImage[count << 1];
		cityMap.overlayX = new short[count];
		cityMap.overlayY = new short[count];
		cityMap.itemCounts = new int[count];
		cityMap.itemIcons = new AnimatedImage[count][];
		cityMap.itemLabels = new ShortString[count][];
		cityMap.itemUrls = new ShortString[count][];
		for (int i = 0; i < count; ++i) {
			// 最高位为 1 的条目是分组，其余是单个游戏（-1 为固定条目）
			if (catalog.entries[i] == -1 || (catalog.entries[i] & Integer.MIN_VALUE) == 0x0) {
				catalog.gameIndex = catalog.entries[i];
				if (catalog.gameIndex != -1) {
					try {
						catalog.iconName = new String(new StringBuffer().append("mgi").append(catalog.gameCodes[catalog.gameIndex].toLowerCase()).append(".png").toString());
					}
					catch (Exception ex) {
						catalog.iconName = null;
					}
					final byte language = TileLoader.language;
					catalog.overlayName = null;
					catalog.overlayX = -1;
					catalog.overlayY = -1;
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
				catalog.groupIndex = (catalog.entries[i] & Integer.MAX_VALUE);

				for (int k = 0; k < catalog.groupItemTextIds[catalog.groupIndex].length; ++k) {
					catalog.itemTexts[k] = TileLoader.findString(catalog.groupItemTextIds[catalog.groupIndex][k]);
					try {
						catalog.itemIconNames[k] = new String(new StringBuffer().append("mgc").append(catalog.groupItemCodes[catalog.groupIndex][k].toLowerCase()).append(".png").toString());
					}
					catch (Exception ex4) {}
					catalog.itemUrls[k] = ValueTracker.decodeString(GameScene3.readAppProperty(ValueTracker.encodeString(new StringBuffer().append("MG_BUYURI_").append(catalog.groupItemCodes[catalog.groupIndex][k]).toString())));
				}
				catalog.groupTitle = TileLoader.findString(catalog.groupTitleIds[catalog.groupIndex]);
				catalog.itemCount = catalog.groupItemTextIds[catalog.groupIndex].length;
				catalog.entryType = 3;
			}
			if (catalog.entryType == 0) {
				cityMap.kinds[i] = 0;
				final PackedString title = catalog.title;
				ShortString titleText = null;
				if (title != null) titleText = ValueTracker.encodeString(title.toString());
				cityMap.texts[0 + i] = titleText;
				final PackedString subtitle = catalog.subtitle;
				ShortString subtitleText = null;
				if (subtitle != null) subtitleText = ValueTracker.encodeString(subtitle.toString());
				cityMap.texts[count + i] = subtitleText;
				final PackedString description = catalog.description;
				ShortString descriptionText = null;
				if (description != null) descriptionText = ValueTracker.encodeString(description.toString());
				cityMap.texts[(count << 1) + i] = descriptionText;
				final String primaryUrl;
				if ((primaryUrl = catalog.primaryUrls[i]) != null && !primaryUrl.equals("NULL")) {
					cityMap.texts[count * 3 + i] = ValueTracker.encodeString(primaryUrl);
				}
				else {
					cityMap.texts[count * 3 + i] = null;
				}
				final String secondaryUrl;
				if ((secondaryUrl = catalog.secondaryUrls[i]) != null && !secondaryUrl.equals("NULL")) {
					cityMap.texts[(count << 2) + i] = ValueTracker.encodeString(secondaryUrl);
				}
				else {
					cityMap.texts[(count << 2) + i] = null;
				}
				cityMap.icons[0 + i] = SpriteSet.loadImage(catalog.iconName);
				cityMap.icons[count + i] = SpriteSet.loadImage(catalog.overlayName);
				cityMap.overlayX[i] = catalog.overlayX;
				cityMap.overlayY[i] = catalog.overlayY;
			}
			else {
				cityMap.kinds[i] = 1;
				cityMap.itemIcons[i] = new AnimatedImage[catalog.itemCount];
				cityMap.itemLabels[i] = new ShortString[catalog.itemCount];
				cityMap.itemUrls[i] = new ShortString[catalog.itemCount];
				cityMap.itemCounts[i] = catalog.itemCount;
				for (int k = 0; k < catalog.itemCount; ++k) {
					cityMap.itemIcons[i][k] = SpriteSet.loadImage(catalog.itemIconNames[k]);
					final PackedString itemText = catalog.itemTexts[k];
					ShortString label = null;
					if (itemText != null) label = ValueTracker.encodeString(itemText.toString());
					cityMap.itemLabels[i][k] = label;
					final String url;
					if ((url = catalog.itemUrls[k]) != null && !url.equals("NULL")) {
						cityMap.itemUrls[i][k] = ValueTracker.encodeString(url);
					}
					else {
						cityMap.itemUrls[i][k] = null;
					}
				}
				final PackedString groupTitle = catalog.groupTitle;
				ShortString groupTitleText = null;
				if (groupTitle != null) groupTitleText = ValueTracker.encodeString(groupTitle.toString());
				cityMap.texts[count * 5 + i] = groupTitleText;
			}
		}
		TileLoader.clearTableGroup();
	}

	public final boolean onCommand(int n) {
		boolean handled = false;
		final InputState input = ((GameMain)simcitydeluxe.game.main).state.links;
		final ObjectGraphReader grid = this.script;
		final ToggleWidget primaryButton = (ToggleWidget)grid.getObjectAt(6);
		final ToggleWidget secondaryButton = (ToggleWidget)grid.getObjectAt(7);
		final int selected = this.itemList.selectedIndex;
		final boolean special = this.isSpecialCell(this.rowEntries[selected]);
		ToggleWidget subItem = null;
		CarouselMenu subList = null;
		int subIndex = 0;
		if (special) {
			subList = (CarouselMenu)this.itemList.getItem(selected).childAt(0);
			subIndex = subList.selectedIndex;
			subItem = subList.getItem(subIndex);
		}
		if (!special && n != 0 && (n == -52 || n == primaryButton.delay || n == secondaryButton.delay)) {
			final CarouselMenu buttonList;
			if ((buttonList = (CarouselMenu)grid.getObjectAt(5)).itemCount > 0) {
				handled = super.onCommand(buttonList.getItem(buttonList.selectedIndex).delay);
			}
		}
		else if (special && n != 0 && (n == -52 || n == subItem.delay)) {
			final ShortString url = this.cityMap.itemUrls[this.rowEntries[selected]][subIndex];
			input.primaryEnabled = url != null;
			if (url != null) {
				final ShortString fullUrl = appendQueryParams(url);
				input.primaryUrl.set(fullUrl);
			}
			subItem.delay = (short)input.getItemCommand();
			input.primaryEnabled = false;
			if (subList.itemCount > 0) {
				handled = super.onCommand(subItem.delay);
			}
		}
		else {
			handled = super.onCommand(n);
		}
		return handled;
	}

	public final boolean dispatch(final Element element, final int event, final int itemCount) {
		boolean handled = super.dispatch(element, event, itemCount);
		if (event == -127) {
			if (this.tooltipSprite != null && element != this.tooltipMenu) {
				this.showTooltip();
			}
			final int selected;
			if (itemCount == 1 && (selected = this.itemList.selectedIndex) != -1 && element == this.itemList.getItem(selected)) {
				if (this.isSpecialCell(this.rowEntries[selected])) {
					// 分组条目：展开子列表
					this.setPanelVisible(false);
					final ObjectGraphReader grid = this.script;
					layoutRow(this.itemList, selected);
					final ToggleWidget row = this.itemList.getItem(selected);
					final CarouselMenu subList = (CarouselMenu)row.childAt(0);
					final Element viewport = subList.container;
					final short arrowHeight = ((SceneNode)subList.childAt(1)).height;
					viewport.setSize(subList.width, (short)(subList.height - arrowHeight - 17));

					final ToggleWidget first = subList.getItem(0);
					first.reset();
					row.target = first;
					subList.selectIndex(0, true);
					this.choicePanel.arrange((Element)first);
					CityManager.dispatchEvent(this, first, event, itemCount);
					((WrappedTextView)grid.getObjectAt(8)).setText(this.cityMap.texts[this.cityMap.count * 5 + this.rowEntries[selected]]);
					subList.update();
				}
				else {
					// 普通条目：显示标题、说明和按钮
					this.setPanelVisible(true);
					final ObjectGraphReader grid = this.script;
					layoutRow(this.itemList, selected);
					final Element title = ((ToggleWidget)grid.getObjectAt(11)).childAt(0);
					((WrappedTextView)title).setText(this.cityMap.texts[0 + this.rowEntries[selected]]);
					((WrappedTextView)grid.getObjectAt(10)).setText(this.cityMap.texts[(this.cityMap.count << 1) + this.rowEntries[selected]]);
					final PathWalker menuBar = this.menuBar;
					menuBar.state = 0;
					menuBar.leaveTimeline();
					this.menuBar.anchorY = 0;
					this.menuBar.update();
					if (this.menuBar.overflows) {
						this.menuBar.activate();
					}
					else {
						// 放得下时垂直居中
						this.menuBar.anchorY = (short)(this.menuBar.getScrollY() + (this.menuBar.height - title.height) / 2);
						this.menuBar.update();
					}

					((WrappedTextView)grid.getObjectAt(12)).setText(this.cityMap.texts[this.cityMap.count + this.rowEntries[selected]]);
					final CarouselMenu buttonList = (CarouselMenu)grid.getObjectAt(5);
					final ToggleWidget primaryButton = (ToggleWidget)grid.getObjectAt(6);
					final ToggleWidget secondaryButton = (ToggleWidget)grid.getObjectAt(7);
					((WrappedTextView)grid.getObjectAt(8)).setText((ShortString)grid.getObjectAt(9));
					final InputState input = ((GameMain)simcitydeluxe.game.main).state.links;
					if (primaryButton.isVisible()) {
						WorldUtils.removeSprite(buttonList, 0);
					}
					if (secondaryButton.isVisible()) {
						WorldUtils.removeSprite(buttonList, 0);
					}
					final ShortString primaryUrl = this.cityMap.texts[this.cityMap.count * 3 + this.rowEntries[selected]];
					input.primaryEnabled = primaryUrl != null;
					if (primaryUrl != null) {
						final ShortString fullUrl = appendQueryParams(primaryUrl);
						input.primaryUrl.set(fullUrl);
					}
					final int primaryCommand = input.getPrimaryCommand();
					primaryButton.delay = (short)primaryCommand;
					input.primaryEnabled = false;
					int nextSlot = 0;
					if (primaryCommand != 0) {
						nextSlot = 1;
						WorldUtils.insertSprite(buttonList, primaryButton, 0);
					}
					final ShortString secondaryUrl = this.cityMap.texts[(this.cityMap.count << 2) + this.rowEntries[selected]];
					input.secondaryEnabled = secondaryUrl != null;
					if (secondaryUrl != null) {
						final ShortString fullUrl = appendQueryParams(secondaryUrl);
						input.secondaryUrl.set(fullUrl);
					}
					final int secondaryCommand = input.getSecondaryCommand();
					secondaryButton.delay = (short)secondaryCommand;
					input.secondaryEnabled = false;
					if (secondaryCommand != 0) {
						WorldUtils.insertSprite(buttonList, secondaryButton, nextSlot);
					}
					if (this.tooltipMenu != null) {
						this.showTooltip();
					}
					if (buttonList.itemCount > 0) {
						buttonList.selectIndex(0, false);
						buttonList.getItem(0).updateHover(true, false, true);
						if (buttonList.itemCount > 1) {
							buttonList.getItem(1).updateHover(false, false, true);
						}
						buttonList.refresh();
						this.choicePanel.arrange((Element)buttonList.getItem(0));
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
			if (event == -111 && itemCount == 1 && (selected = this.itemList.selectedIndex) != -1 && this.isSpecialCell(this.rowEntries[selected])) {
				this.refreshBuildButton(selected);
				handled = true;
			}
		}
		return handled;
	}

	/** Shown: its first game's links take the keys and the soft keys are set. */
	public final void tick() {
		super.tick();
		this.resetButtons();
	}

	public final void resetButtons() {
		super.resetButtons();
		final int selected = this.itemList.selectedIndex;
		if (this.isSpecialCell(this.rowEntries[selected])) {
			this.refreshBuildButton(selected);
			return;
		}
		this.leftPanel.setEnabledState(((CarouselMenu)this.script.getObjectAt(5)).itemCount > 0);
	}

	private void setPanelVisible(final boolean visible) {
		final ObjectGraphReader grid = this.script;
		final CarouselMenu buttonList = (CarouselMenu)grid.getObjectAt(5);
		if (buttonList.isVisible() != visible) {
			buttonList.setVisible(visible);
			this.choicePanel.setEnabled(visible);
			this.menuBar.setVisible(visible);
			((WrappedTextView)grid.getObjectAt(10)).setVisible(visible);
		}
		final ToggleWidget first = buttonList.getItem(0);
		first.reset();
		buttonList.selectIndex(0, true);
		this.choicePanel.arrange((Element)first);
	}

	// 在地址后追加 ctx 和 lng 参数
	private static ShortString appendQueryParams(final ShortString link) {
		final ShortString url = new ShortString(link);
		final InputState input = ((GameMain)simcitydeluxe.game.main).state.links;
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
		url.concat(input.urlContext);
		url.concat(amp);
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
		final Element leftArrow = (ToggleWidget)arrows.childAt(0);
		final Element rightArrow = (ToggleWidget)arrows.childAt(1);
		final short listWidth = list.width;
		final short listHeight = list.height;
		final short itemWidth = selected.width;
		final short itemHeight = selected.height;
		final short itemY = selected.y;
		final short arrowWidth = leftArrow.width;
		final int arrowY = itemY + (itemHeight - leftArrow.height) / 2;
		final int left = (listWidth - itemWidth) / 2;
		viewport.setPosition((short)left, (short)0);
		viewport.setSize((short)itemWidth, (short)itemHeight);
		list.container = viewport;
		arrows.setSize((short)listWidth, (short)listHeight);
		arrows.setPosition((short)0, (short)0);
		leftArrow.setPosition((short)(left - arrowWidth), (short)arrowY);
		rightArrow.setPosition((short)(left + itemWidth), (short)arrowY);
		final int count = list.itemCount;
		int itemX = 0;
		for (int i = 0; i < count; ++i) {
			final ToggleWidget item = list.getItem(i);
			item.setParent(viewport);
			item.setPosition((short)itemX, (short)itemY);
			itemX += itemWidth;
			if (item.childCount() > 0 && item.childAt(0) instanceof WrappedTextView) {
				final Element label = (WrappedTextView)item.childAt(0);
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
		clip.setSize((short)(anchor.width - (this.choicePanel.getSlotWidth() << 2)), anchor.height);

		this.tooltipSprite.setParent(this.tooltipMenu);
		this.tooltipSprite.setPosition((short)0, (short)0);

		final ChannelState entry = ImageCache.getEntry(-2144108471);
		final ObjectGraphReader fonts = entry.source;
		final CityRef style;
		if (buttonList.selectedIndex == 1 || buttonList.itemCount == 1) {
			style = (CityRef)fonts.getObjectAt(1);
		}
		else {
			style = (CityRef)fonts.getObjectAt(3);
		}

		final short textWidth = (short)style.measure(this.tooltipSprite.text, -1, true);
		this.tooltipSprite.setSize(textWidth, this.tooltipSprite.height);

		ImageCache.release(entry);

		this.tooltipMenu.init(this.tooltipSprite, clip, 40, 2, 1000);

		short left = (short)(this.choicePanel.getSlotWidth() << 1);
		// 文本放得下时水平居中
		if (textWidth < buttonList.width - (this.choicePanel.getSlotWidth() << 2)) {
			left = (short)((buttonList.width - textWidth) / 2);
		}
		this.tooltipMenu.setPosition(left, (short)0);
		this.tooltipMenu.setParent(anchor);
		this.tooltipMenu.update();
		this.tooltipMenu.activate();
	}

	private boolean isSpecialCell(final int index) {
		return this.cityMap.kinds[index] == 1;
	}

	private void refreshBuildButton(final int index) {
		final CarouselMenu subList = (CarouselMenu)this.itemList.getItem(index).childAt(0);
		final InputState input = ((GameMain)simcitydeluxe.game.main).state.links;
		final int subIndex = subList.selectedIndex;
		input.primaryEnabled = (this.cityMap.itemUrls[this.rowEntries[index]][subIndex] != null);
		final int command = input.getItemCommand();
		input.primaryEnabled = false;
		this.leftPanel.setEnabledState(command != 0);
	}
}
