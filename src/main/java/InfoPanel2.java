// يمثل واجهة معلومات تعرض حتى ثلاثة عناصر متاحة
public final class InfoPanel2 extends StatusScreen {

	// الموارد
	private ChannelState resources;

	// عدد العناصر المعروضة
	private int itemCount;

	// القائمة التي تحمل العناصر
	private CarouselMenu list;
	
	// عقدة العنوان
	private SceneNode label;
	
	// نص العدّاد (الحالي/الإجمالي)
	private WrappedTextView detailView;
	
	// إطار الصورة
	private FrameSprite icon;

	// معرّفات العناصر المعروضة
	private int[] slotIndexes = null;
	
	public InfoPanel2(int x, int y, int small, int gray) {
		super(x, y, small, gray);
		slotIndexes = new int[3];
	}

	// يحمّل موارد الواجهة
	public final void acquire() {
		resources = ImageCache.getEntry(1835064);
		super.acquire();
	}

	// يتأكد إن تم تحميل الموارد
	public final boolean isReady() {
		return this.resources != null && this.resources.isLoaded();
	}

	// يجلب العناصر المرئية من الموارد
	public final void onUpdate() {
		ObjectGraphReader mf = this.resources.source;
		list = (CarouselMenu) mf.getObjectAt(1);
		label = (SceneNode) mf.getObjectAt(0);
		icon = (FrameSprite) mf.getObjectAt(3);
		super.onUpdate();
	}

	// يُعِدّ الواجهة ويختار العناصر المعروضة
	public final void attach(SceneNode hand) {
		ByteStream.layoutItems(this.list, 0, 4);
		this.list.setPosition((short) 7, (short) 6);
		
		IntArrayList availableIdx = ((GameMain)simcitydeluxe.game.main).
			state.cityStart.session.tileMapper.recentStories;
		int li, lastBand = 0;
		
		// نختار حتى ثلاثة عناصر مرتبة من الفئة 3 نزولًا إلى 0
		for (li = 3; li >= 0; li--) {
			for (int si = 0; si < 5; si++) {
				if (availableIdx.size > si &&
					lastBand < 3) {
					if (TileMapper.getBand((byte) 
						(availableIdx).items[si]) == (byte) li) {
						slotIndexes[lastBand] = 
							(availableIdx).items[si];
						lastBand++;
					}
				}
			}
		}
		
		itemCount = lastBand;
		for (li = 0; li < 3; li++) {
			ToggleWidget elem = list.getItem(li);
			elem.setVisible2(li < itemCount);
		}
		
		// لا حاجة للتنقل بين العناصر إذا كان هناك عنصر واحد فقط
		list.setEnabled(itemCount != 1);
		
		label.setParent(this.menu.container);
		
		populateSlot(0);
		
		super.attach(hand);
		
		ShortString mp = (ShortString) this.resources.source.getObjectAt(6);
		this.body.setText(mp);
		this.list.setParent(this.body);
	}

	public final void detach() {
		if (list != null) {
			list.setParent(null);
		}
		
		if (label != null) {
			label.setParent(null);
		}
		
		if (detailView != null) {
			detailView.setParent(null);
		}
		
		super.detach();
		
		// حرّر الموارد إذا كانت محمّلة
		if (resources != null) {
			ImageCache.release(resources);
			this.resources = null;
		}
	}

	public final boolean handleInput(Element elem, int slot, int info) {
		// تغيّر الاختيار في القائمة
		boolean flavored = slot == -127 && info == 1;
		
		if (flavored) {
			populateSlot(this.list.selectedIndex);
		}
		
		if (!(flavored || super.handleInput(elem, slot, info))) {
			return false;
		}
		else {
			return true;
		}
	}

	// يعيد ترتيب المحتوى ثم يضبط الموضع
	public final void updateText() {
		ScaledBounds.layoutChildren(this.menu, false, 0, 0);
		
		adjustPosition();
	}
	
	public final void layoutItems() {
		(this.menu.container).setSize((this.menu.container).width, (short) 136);
		this.menu.setSize(this.menu.width, (short) 165);
		relayout();
	}

	public final Element getHost() {
		return this.list;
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
	private void populateSlot(int selected) {
		ObjectGraphReader mf = this.resources.source;
		int moreTerms;
		
		// عدّاد بصيغة "الحالي/الإجمالي"
		detailView = (WrappedTextView) mf.getObjectAt(7);
		ShortString infoTxt = new ShortString(selected + 1);
		ShortString liCounterTxt = new ShortString(itemCount);
		
		infoTxt.concat(ValueTracker.encodeString("/"));
		infoTxt.concat(liCounterTxt);
		
		detailView.setText(new ShortString(infoTxt));
		detailView.setParent(this.body);
		
		// اسم العنصر
		WrappedTextView mainLabel = (WrappedTextView) mf.getObjectAt(4);
		ChannelState infoRes = ImageCache.getEntry(1376298);
		ShortString mp = (ShortString) infoRes.source.
			getObjectAt(3 + slotIndexes[selected]);
		
		mainLabel.setText(new ShortString(mp));
		ImageCache.release(infoRes);
		
		// نختار نص الوصف حسب نوع العنصر
		byte kind, level = -1;
		
		if ((kind = TileMapper.categoryOf
			((byte) slotIndexes[selected])) == 1 || kind == 5) {
			moreTerms = 663;
		}
		else if (kind == 0) {
			moreTerms = 664;
		}
		else if (kind == 2) {
			moreTerms = 665;
		}
		else if (kind == 3) {
			moreTerms = 654;
		}
		else if (kind == 4) {
			moreTerms = 655;
		}
		else {
			level = TileMapper.kindOf((byte) slotIndexes[selected]);
			
			if (TileMapper.getBand((byte) slotIndexes[selected]) == 
				0) {
				moreTerms = 663;
			}
			else {
				moreTerms = level - 5;
				if (level == 13 || level == 14) {
					moreTerms -= 4;
				}
				else if (level == 10) {
					moreTerms++;
				}
				moreTerms += 656;
			}
		}
		
		ChannelState money = ImageCache.getEntry(-2144763841);
		mp = (ShortString) money.source.getObjectAt(moreTerms);
		WrappedTextView detailView2 = (WrappedTextView) 
			mf.getObjectAt(5);
		
		detailView2.setText(new ShortString(mp));
		
		// نختار إطار الصورة حسب المعرّف ثم النوع ثم الصف
		int army = -1;
		switch (slotIndexes[selected]) {
			case 98: {
				army = 37;
				break;
			}
			case 99: {
				army = 38;
				break;
			}
			case 100: {
				army = 39;
				break;
			}
			default: {
				break;
			}
		}
		
		if (army == -1 && ((kind = TileMapper.categoryOf((byte) slotIndexes[selected])) == 5 || kind == 4 || kind == 3)) {
			army = 56;
		}
		
		if (army == -1) {
			switch (level) {
				case 5: {
					army = 51;
					break;
				}
				case 6: {
					army = 50;
					break;
				}
				case 7: {
					army = 52;
					break;
				}
				case 8: {
					army = 48;
					break;
				}
				case 14: {
					army = 17;
					break;
				}
				case 13: {
					army = 16;
					break;
				}
				case 10: {
					army = 0;
					break;
				}
				default: {
					army = 34;
					break;
				}
			}
		}

		icon.setIndex(army);
		
		// نرتب العناصر رأسيًا بدءًا من ارتفاع الاسم
		DrawableTile terrainId = (DrawableTile) mf.getObjectAt(2);
		short top = (short) (mainLabel.height + (51 - terrainId.height - 4));
		terrainId.setPosition(terrainId.x, top);
		
		icon.setPosition(icon.x, (short) (top + 3));
		short bottom;
		detailView2.setPosition(detailView2.x, bottom = (short) (top + terrainId.height + 4));
		label.setSize(label.width, (short) (bottom + detailView2.height));
		
		updateText();
		
		ImageCache.release(money);
	}
}
