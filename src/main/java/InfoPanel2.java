// يمثل واجهة معلومات تعرض حتى ثلاثة عناصر متاحة
public final class InfoPanel2 extends StatusScreen {

	// الموارد
	private ChannelState resources;

	// عدد العناصر المعروضة
	private int itemCount;

	// القائمة التي تحمل العناصر
	private CarouselMenu stories;
	
	// عقدة العنوان
	private SceneNode story;
	
	// نص العدّاد (الحالي/الإجمالي)
	private WrappedTextView counter;
	
	// إطار الصورة
	private FrameSprite icon;

	// معرّفات العناصر المعروضة
	private int[] storyIds = null;
	
	/**
	 * The three slots match the most items that attach can pick; unused slots keep their earlier
	 * values.
	 */
	public InfoPanel2(int titleResource, int titleId, int messageResource, int messageId) {
		super(titleResource, titleId, messageResource, messageId);
		storyIds = new int[3];
	}

	// يحمّل موارد الواجهة
	public final void acquire() {
		// The cache entry taken here is held until detach releases it, and isReady stays false
		// until it has loaded.
		resources = ImageCache.getEntry(1835064);
		super.acquire();
	}

	// يتأكد إن تم تحميل الموارد
	public final boolean isReady() {
		return this.resources != null && this.resources.isLoaded();
	}

	// يجلب العناصر المرئية من الموارد
	public final void onLoaded() {
		// Needs acquire to have run and the entry to be loaded, since resources is dereferenced
		// directly; objects are looked up by their fixed index in the loaded graph.
		ObjectGraphReader reader = this.resources.source;
		stories = (CarouselMenu) reader.getObjectAt(1);
		story = (SceneNode) reader.getObjectAt(0);
		icon = (FrameSprite) reader.getObjectAt(3);
		super.onLoaded();
	}

	// يُعِدّ الواجهة ويختار العناصر المعروضة
	public final void attach(SceneNode parent) {
		ByteStream.layoutItems(this.stories, 0, 4);
		this.stories.setPosition((short) 7, (short) 6);
		
		IntArrayList recent = ((GameMain)simcitydeluxe.game.main).
			state.cityStart.session.tileMapper.recentStories;
		int li, chosen = 0;
		
		// نختار حتى ثلاثة عناصر مرتبة من الفئة 3 نزولًا إلى 0
		for (li = 3; li >= 0; li--) {
			// Only the first five recent entries are scanned, once per band from 3 down to 0, so
			// picks come out by band, highest first, then in list order, capped at three; bands
			// [0,3,1,3,2] give the two band-3 entries, then the band-2 one. An entry whose band is
			// outside 0 to 3 is never picked.
			for (int si = 0; si < 5; si++) {
				if (recent.size > si &&
					chosen < 3) {
					if (TileMapper.getBand((byte) 
						(recent).items[si]) == (byte) li) {
						storyIds[chosen] = 
							(recent).items[si];
						chosen++;
					}
				}
			}
		}
		
		// Menu slots past the number picked are hidden, so a short list shows fewer items.
		itemCount = chosen;
		for (li = 0; li < 3; li++) {
			ToggleWidget elem = stories.getItem(li);
			elem.setShown(li < itemCount);
		}
		
		// لا حاجة للتنقل بين العناصر إذا كان هناك عنصر واحد فقط
		stories.setEnabled(itemCount != 1);
		
		story.setParent(this.textList.container);
		
		// Fills the first item before the base attach lays out the panel.
		showStory(0);
		
		super.attach(parent);
		
		// Runs after super.attach, because body is created by setupLayout and the menu is
		// re-parented under it.
		ShortString title = (ShortString) this.resources.source.getObjectAt(6);
		this.body.setText(title);
		this.stories.setParent(this.body);
	}

	/**
	 * Nodes are unparented before the base detach, then the cache entry is released and nulled, so
	 * isReady reports false until the next acquire.
	 */
	public final void detach() {
		if (stories != null) {
			stories.setParent(null);
		}
		
		if (story != null) {
			story.setParent(null);
		}
		
		if (counter != null) {
			counter.setParent(null);
		}
		
		super.detach();
		
		// حرّر الموارد إذا كانت محمّلة
		if (resources != null) {
			ImageCache.release(resources);
			this.resources = null;
		}
	}

	public final boolean handleInput(Element elem, int code, int value) {
		// تغيّر الاختيار في القائمة
		boolean turned = code == -127 && value == 1;
		
		// A selection change redraws the newly selected item.
		if (turned) {
			showStory(this.stories.selectedIndex);
		}
		
		// When the selection changed, the base handler is not called at all, because of
		// short-circuit evaluation, and the event counts as handled.
		if (!(turned || super.handleInput(elem, code, value))) {
			return false;
		}
		else {
			return true;
		}
	}

	// يعيد ترتيب المحتوى ثم يضبط الموضع
	public final void updateText() {
		ScaledBounds.layoutChildren(this.textList, false, 0, 0);
		
		adjustPosition();
	}
	
	/**
	 * These heights match the values returned by getBottomOffset and getTopOffset.
	 */
	public final void layoutItems() {
		(this.textList.container).setSize((this.textList.container).width, (short) 136);
		this.textList.setSize(this.textList.width, (short) 165);
		alignHeader();
	}

	public final Element getHost() {
		return this.stories;
	}

	public final void setupLayout() {
		this.body = new InfoPanel(7);
	}

	public final short getTopOffset() {
		return 165;
	}

	public final short getBottomOffset() {
		return 136;
	}
	
	// يملأ النصوص والصورة للعنصر المختار
	private void showStory(int selected) {
		ObjectGraphReader reader = this.resources.source;
		int textId;
		
		// عدّاد بصيغة "الحالي/الإجمالي"
		counter = (WrappedTextView) reader.getObjectAt(7);
		// The counter is one-based, so selected 1 with three items shows 2/3.
		ShortString counterText = new ShortString(selected + 1);
		ShortString countText = new ShortString(itemCount);
		
		counterText.concat(ValueTracker.encodeString("/"));
		counterText.concat(countText);
		
		counter.setText(new ShortString(counterText));
		counter.setParent(this.body);
		
		// اسم العنصر
		WrappedTextView mainLabel = (WrappedTextView) reader.getObjectAt(4);
		// The headline entry is released as soon as its text has been copied; the title sits at
		// index 3 plus the item id.
		ChannelState headlines = ImageCache.getEntry(1376298);
		ShortString text = (ShortString) headlines.source.
			getObjectAt(3 + storyIds[selected]);
		
		mainLabel.setText(new ShortString(text));
		ImageCache.release(headlines);
		
		// نختار نص الوصف حسب نوع العنصر
		byte kind, level = -1;
		
		// Categories 0 to 5 map straight to a text id; any other category derives it from the
		// level, where band 0 gives 663 and otherwise 656 + level - 5, less 4 for levels 13 and 14
		// and plus 1 for 10: level 7 gives 658, 13 gives 660, 10 gives 662.
		if ((kind = TileMapper.categoryOf
			((byte) storyIds[selected])) == 1 || kind == 5) {
			textId = 663;
		}
		else if (kind == 0) {
			textId = 664;
		}
		else if (kind == 2) {
			textId = 665;
		}
		else if (kind == 3) {
			textId = 654;
		}
		else if (kind == 4) {
			textId = 655;
		}
		else {
			level = TileMapper.kindOf((byte) storyIds[selected]);
			
			if (TileMapper.getBand((byte) storyIds[selected]) == 
				0) {
				textId = 663;
			}
			else {
				textId = level - 5;
				if (level == 13 || level == 14) {
					textId -= 4;
				}
				else if (level == 10) {
					textId++;
				}
				textId += 656;
			}
		}
		
		ChannelState strings = ImageCache.getEntry(-2144763841);
		text = (ShortString) strings.source.getObjectAt(textId);
		WrappedTextView textView = (WrappedTextView) 
			reader.getObjectAt(5);
		
		textView.setText(new ShortString(text));
		
		// نختار إطار الصورة حسب المعرّف ثم النوع ثم الصف
		int frame = -1;
		// Ids 98 to 100 have their own frames; otherwise categories 3, 4 and 5 use 56, and the
		// rest go by level, where -1 (categories 0 to 2) falls to 34.
		switch (storyIds[selected]) {
			case 98: {
				frame = 37;
				break;
			}
			case 99: {
				frame = 38;
				break;
			}
			case 100: {
				frame = 39;
				break;
			}
			default: {
				break;
			}
		}
		
		if (frame == -1 && ((kind = TileMapper.categoryOf((byte) storyIds[selected])) == 5 || kind == 4 || kind == 3)) {
			frame = 56;
		}
		
		if (frame == -1) {
			switch (level) {
				case 5: {
					frame = 51;
					break;
				}
				case 6: {
					frame = 50;
					break;
				}
				case 7: {
					frame = 52;
					break;
				}
				case 8: {
					frame = 48;
					break;
				}
				case 14: {
					frame = 17;
					break;
				}
				case 13: {
					frame = 16;
					break;
				}
				case 10: {
					frame = 0;
					break;
				}
				default: {
					frame = 34;
					break;
				}
			}
		}

		icon.setIndex(frame);
		
		// نرتب العناصر رأسيًا بدءًا من ارتفاع الاسم
		DrawableTile rule = (DrawableTile) reader.getObjectAt(2);
		// With a label 20 high and a rule 2 high, the rule sits at 65, the icon at 68, the text at
		// 71, and the story grows to 71 plus the text height.
		short top = (short) (mainLabel.height + (51 - rule.height - 4));
		rule.setPosition(rule.x, top);
		
		icon.setPosition(icon.x, (short) (top + 3));
		short bottom;
		textView.setPosition(textView.x, bottom = (short) (top + rule.height + 4));
		story.setSize(story.width, (short) (bottom + textView.height));
		
		updateText();
		
		// Safe to release only because the text was already copied into a new ShortString.
		ImageCache.release(strings);
	}
}
