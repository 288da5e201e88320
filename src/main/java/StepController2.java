// متحكّم بقوائم دوّارة متعددة الصفوف
public abstract class StepController2 extends InputAdapter {
	// الشاشة المالكة
	public GameScreen owner;
	
	// مورد الكاروسيل المحمّل
	public ChannelState archive;
	
	// القائمة الرئيسية التي تختار الصف
	public CarouselMenu categories;
	
	// القوائم الفرعية لكل صف
	public CarouselMenu[] itemLists = null;
	
	// عرض الكاروسيل
	public ListLayoutBase view;
	
	// المرحلة الحالية: -1 قبل التهيئة، 0 خامل، وما سواها مراحل العرض والحركة
	public byte phase;
	
	// عدد القوائم الفرعية
	private int listCount;

	// المنشئّ: يحجز القوائم الفرعية فارغة
	public StepController2(GameScreen owner, int listCount) {
		itemLists = new CarouselMenu[listCount];
		this.listCount = listCount;
		this.owner = owner;
		// -1 marks the controller as not yet initialized. isOpen treats it like idle.
		phase = -1;
		
		for (int i = 0; i < itemLists.length; i++) {
			itemLists[i] = null;
		}
	}

	// يُهيئ العرض والعناصر ويربط أزرار الشريط
	public final void initialize() {
		Element cityView = owner.cityView;
		
		// تصفير الصف المختار والمواضع المحفوظة لكل صف
		view.selectedRow = 0;
		
		for(int i=0; i<view.rowSelections.length; i++) {
			view.rowSelections[i] = 0;
		}		
		
		// ربط كل العناصر بمشهد اللوحة الجانبية
		for (int i = 0; i < getCount(); i++) {
			categories.getItem(i).target = cityView;
			int len = itemLists[i].itemCount;
			
			for (int j = 0; j < len; j++) {
				itemLists[i].getItem(j).target = cityView;
			}
		}
		
		view.controller = this;
		view.handler = this;
		view.setParent(owner.rootNode);
		
		ListLayoutBase elem;
		int index;
		GameScene panel;
				
		(elem = view).setSize((short) 240, (short) 320);
		elem.root.setParent(elem);
		
		// استعادة الاختيار في القائمة الرئيسية وكل قائمة فرعية
		elem.categories.selectIndex(elem.selectedRow, false);
		
		for(index=0; index<elem.getRowCount(); index++) {
			elem.lists[index].selectIndex(elem.rowSelections[index], false);
		}
		
		(panel = elem.panel).setParent(elem.root);
		panel.layoutPanels((short) 173);
		panel.updatePositions();
		
		elem.tweener.attach(elem.tweener.parent, 7);
		
		elem.tweenGroup.addChild(elem.tweener);
		simcitydeluxe.game.main.timeline.addChild(elem.tweenGroup);
		
		elem.refreshSelection();
		
		view.layoutRows();
		
		// Setting phase 0 only after setup means isOpen stays false until open is called.
		phase = 0;
		ActionBar bar = ((GameMain) simcitydeluxe.game.main).state.actionBar;
		// Slots 6, 7 and 8 are bound here with ids 0, 1 and 2. release unbinds the same three
		// slots.
		bar.bindSlot(6, this, 0);
		bar.bindSlot(7, this, 1);
		bar.bindSlot(8, this, 2);
	}
	
	// يطبّق الإجراء المحدّد إذا كان الكاروسيل نشطًا
	public final boolean handleKey(int key) {
		return this.isOpen() && tryAction(true, key);
	}

	// يمرّر الإجراء المحدّد دون تطبيق إذا كان الكاروسيل نشطًا
	public final boolean handleKeyRelease(int key) {
		return isOpen() && tryAction(false, key);
	}

	// يتحقق إذا كان المورد والعرض جاهزين
	public final boolean isReady() {
		return (this.archive != null) && this.archive.isLoaded() &&
					((this.view != null) && view.isReady());
	}
	
	// يحرر جميع موارد الكاروسيل
	public final void release() {
		categories = null;
		
		for (int i = 0; i < listCount; i++) {
			itemLists[i] = null;
		}
		
		view.setParent(null);
		view.releaseAll();
		
		// The slots are unbound only if archive and view still report ready after releaseAll.
		if (isReady()) {
			ActionBar bar = ((GameMain) simcitydeluxe.game.main).state.actionBar;
			bar.unbindSlot(6, this);
			bar.unbindSlot(7, this);
			bar.unbindSlot(8, this);
		}
		
		if (archive != null) {
			ImageCache.release(archive);
			archive = null;
		}
	}

	// يُنفذ عند دخول الكاروسيل
	public void open(boolean music) {
		Element elem = categories.getItem(categories.selectedIndex);
		
		if (elem.hasFocus()) {
			elem.clearFocus();
		}
		
		// Phase 1 means opening. Timer 0 shows the header and panel, and timer 2 then moves to
		// phase 2.
		phase = 1;
		view.layoutRows();
		view.show(music);
	}

	// يبدأ الإغلاق أو يعيد الكاروسيل إلى الخمول
	public final void close(boolean atOnce, boolean reportClosed) {
		// A gradual close enters phase 5 and reports event 11 when timer 0 ends. An immediate
		// close goes idle now and reports only if reportClosed is set.
		if (!atOnce) {
			phase = 5;
			
			ListLayoutBase elem = this.view;
			ActionBar bar = ((GameMain) simcitydeluxe.game.main).state.actionBar;
			
			elem.slideOut.attach(elem.panel, elem.slideOut.track);
			
			bar.play(8, (byte) -1);
			elem.header.setVisible(false);
		} else {
			phase = 0;
			view.refreshSelection();
			
			if (reportClosed) {
				owner.onEvent((byte) 11);
			}
		}
		
		owner.takeFocus();
	}
	
	// يتحقق إذا كان الكاروسيل نشطًا
	public final boolean isOpen() {
		// Phases 1 to 5 count as open: 1 opening, 2 waiting for input, 3 row slide, 4 item slide,
		// 5 closing.
		return this.phase != 0 && this.phase != -1;
	}
	
	// يعيد الفهرس المختار في القائمة الفرعية للصف الحالي
	public final int currentIndex() {
		return itemLists[categories.selectedIndex].selectedIndex;
	}

	// يحسب الإزاحة المطلقة بجمع أطوال القوائم السابقة
	private int sumCountsBefore(int category, int item) {
		// With lists of 4 and 6 items, category 2 item 1 maps to 4 + 6 + 1 = 11.
		int sum = item;
		
		for (int i = 0; i < category; i++) {
			sum += itemLists[i].itemCount;
		}
		
		return sum;
	}

	// يرجع قيمة الخلية (category, item) من صفيف البايتات
	public final byte getCell(int category, int item) {
		byte value;
		SaveBuffer data = ((GameMain) simcitydeluxe.game.main).state.cityStart.saveBuffer;
		byte mode = getMode();
		item = this.sumCountsBefore(category, item);
		
		// يختار الصفيف حسب الوضع
		if (mode == 0) {
			value = data.flags[item];
		} else {
			value = data.extras[item];
		}
		
		return value;
	}

	// يكتب قيمة الخلية (category, item) في صفيف البايتات
	public final void setCell(int category, int item, byte value) {
		SaveBuffer data = ((GameMain) simcitydeluxe.game.main).state.cityStart.saveBuffer;
		byte mode;
		byte[] array;
		
		mode = this.getMode();
		
		item = this.sumCountsBefore(category, item);
		
		// يختار الصفيف حسب الوضع
		if (mode == 0) {
			array = data.flags;
		} else {
			array = data.extras;
		}
		
		array[item] = value;
	}

	// يُحدّث حالة الكاروسيل عند انتهاء حركة في الشريط
	public final void onTimerEnd(int timerId) {
		// Timer ends are ignored while idle. Timer 1 always sets phase 2 whatever the phase was.
		if (this.phase == 0) {
			return;
		}
		
		ListLayoutBase elem;
		Element header;
		
		switch (timerId) {
			case 0: {
				elem = this.view;
				if (this.phase == 1) {
					// دخول الكاروسيل: إظهار الرأس واللوحة
					elem.lists[elem.categories.selectedIndex].setVisible(true);
					
					elem.slideOut.attach(elem.panel, elem.slideOut.track);
					((GameMain) simcitydeluxe.game.main).state.actionBar.play(8, (byte) 1);
					
					(header = elem.header).setParent(elem.root);
					header.setPosition((short) 60, (short) 18);
					header.invalidate();
					elem.panel.invalidate();
					
					header.setVisible(true);
					elem.panel.setVisible(true);
				} else if (this.phase == 5) {
					// نهاية الإغلاق
					phase = 0;
					owner.onEvent((byte) 11);
				} else if (this.phase == 3) {
					// نهاية الانزلاق إلى صف جديد
					elem.layoutRows();
					elem.lists[elem.categories.selectedIndex].setVisible(true);
					
					elem.selectedRow = elem.categories.selectedIndex;
					phase = 2;
				}
				break;
			}
			case 1: {
				elem = this.view;
				this.view.layoutRows();
				elem.saveRowSelection();
				
				phase = 2;
				break;
			}
			case 2: {
				elem = this.view;
				if (this.phase == 1) {
					phase = 2;
					elem.layoutRows();
				} else if (this.phase == 5) {
					elem.lists[elem.categories.selectedIndex].setVisible(false);
					elem.animateIn(false);
					
					elem.slideIn.attach(elem.categories.childAt(0), elem.slideIn.track);
					((GameMain) simcitydeluxe.game.main).state.actionBar.play(6, (byte) 1);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	// يحصل على الوضع الحالي للكاروسيل
	public abstract byte getMode();

	// يحرّك العناصر: true للانتقال بين الصفوف، false للتمرير داخل الصف
	public void advance(boolean rowChanged) {
		if (rowChanged) {
			ListLayoutBase carousel = this.view;
			
			CarouselMenu src = carousel.categories;
			
			Element currentItem = src.childAt(0);
			int yOffset = 0;
			
			// إزاحة رأسية بمقدار 36 لكل صف بين القديم والجديد
			if (carousel.selectedRow != src.selectedIndex) {
				// Moving from row 0 to row 2 gives an offset of -72.
				yOffset = (carousel.selectedRow - src.selectedIndex) * 36;
			}
			
			int[] start = new int[]{currentItem.x, currentItem.y};
			int[] end = new int[]{currentItem.x, currentItem.y + yOffset};
			
			((GameMain) simcitydeluxe.game.main).state.actionBar.setSlideLimit(80);
			
			// من الموضع الحالي إلى الموضع الجديد خلال 80
			SampleCodec.writeSlot(0, 0, start, carousel.offsets);
			SampleCodec.writeSlot(1, 80, end, carousel.offsets);
			carousel.slideIn.attach(carousel.categories.childAt(0), carousel.slideIn.track);
			((GameMain) simcitydeluxe.game.main).state.actionBar.play(6, (byte) 1);
			
			this.phase = 3;
			return;
		}
		
		boolean moved = false;
		ListLayoutBase elem = this.view;
		
		// لا شيء يتحرك إذا لم يتغير الاختيار في الصف الحالي
		if (elem.lists[elem.categories.selectedIndex].selectedIndex != elem.rowSelections[elem.categories.selectedIndex]) {
			int[] start = new int[2];
			int[] end = new int[2];
			int[] key1 = new int[2];
			int[] key2 = new int[2];
			int[] key3 = new int[2];
			
			CarouselMenu src = elem.categories;
			CarouselMenu row = elem.lists[src.selectedIndex];
			
			int lastIndex = elem.rowSelections[src.selectedIndex];
			ChildGroup slides = ((GameMain) simcitydeluxe.game.main).state.actionBar.getTimeline(7);
			
			int itemCount = row.itemCount;
			int slideCount = slides.children.size();
			// Each step shifts by 28. Moving to a higher index shifts items left, and a lower
			// index shifts them right.
			int delta = (lastIndex != row.selectedIndex ? 28 : 0);
			if (lastIndex < row.selectedIndex) {
				delta = -delta;
			}
					
			Element categoryItem = src.getItem(src.selectedIndex);
			Element item;
			int dir;
			
			for (int i = 0; i < slideCount; i++) {
				PixelBuffer2 slide = (PixelBuffer2) slides.children.elementAt(i);
				// Slides past the row's item count are attached to nothing.
				item = (i < itemCount) ? row.getItem(i) : null;
				
				slide.attach(item, slide.track);
				
				if (item != null) {
					short startX = item.x;
					short[] keys = slide.keyframes;
					start[0] = startX;
					start[1] = item.y;
					
					SampleCodec.writeSlot(0, 0, start, keys);
					int x = item.x + delta;
					
					// اتجاه الحركة: 1 أو -1 أو 0
					if (delta != 0) {
						int abs = delta;
						if (delta < 0) {
							abs = -delta;
						}
						// dir is the sign of delta. delta is never zero here, because the outer
						// check guarantees the selection changed.
						dir = abs / delta;
					} else {
						dir = 0;
					}
					
					if (((x + item.width) >= categoryItem.getLocalX() && (x + item.width) <= (categoryItem.getLocalX() + categoryItem.width)) || ((x >= categoryItem.getLocalX() && x <= (categoryItem.getLocalX() + categoryItem.width)))) {
						// يتداخل الموضع الجديد مع العنصر المختار: حركة على ثلاث مراحل
						key1[0] = startX + (dir << 2);
						key2[0] = key1[0] + dir * 40;
						key3[0] = key2[0] + dir * 28;
						
						int abs = delta;
						if (delta < 0) {
							abs = -delta;
						}
						
						// زمن المرحلة الأولى بحساب النقطة الثابتة 16.16
						int scaled = abs << 16;
						// 17179869184 is 2^34, so this is about 4 × 80 / abs. That is the time to
						// cover the first 4 pixels at the overall rate. For abs 28 it is 11, and
						// the second key lands at 12.
						int duration = (int) (17179869184L / (scaled / 80)) >> 16;
						int duration2 = duration + 1;
						
						short y = item.y;
						key3[1] = y;
						key2[1] = y;
						key1[1] = y;
						
						SampleCodec.writeSlot(1, (short) duration, key1, keys);
						SampleCodec.writeSlot(2, (short) duration2, key2, keys);
						SampleCodec.writeSlot(3, 80, key3, keys);
					} else {
						// حركة مباشرة إلى الموضع الجديد
						end[0] = startX + delta;
						end[1] = item.y;
						
						SampleCodec.writeSlot(1, 80, end, keys);
						SampleCodec.writeSlot(2, 80, end, keys);
						SampleCodec.writeSlot(3, 80, end, keys);
					}
				}
			}
			
			((GameMain) simcitydeluxe.game.main).state.actionBar.play(7, (byte) 1);
			moved = true;
		}
		
		if (moved) {
			phase = 4;
		}
	}

	// يحاول تطبيق الإجراء المحدّد على العنصر المناسب
	public boolean tryAction(boolean pressed, int key) {
		boolean handled = false;
		
		if (isOpen()) {
			if (phase == 2) {
				Element elem = null;
				
				switch (key) {
					case 3:
					case 4: {
						elem = itemLists[categories.selectedIndex];
						break;
					}
					case 5: {
						// الخلية ذات القيمة 1 لا تقبل الإجراء
						if (getCell(categories.selectedIndex, currentIndex()) == 1) {
							handled = true;
							break;
						}
						
						CarouselMenu list = itemLists[categories.selectedIndex];
						elem = list.getItem(list.selectedIndex);
						break;
					}
					case 1: 
					case 2: {
						// In mode 0 during the tutorial, row keys are consumed so the row cannot
						// change.
						if (getMode() == 0 && ((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()) {
							handled = true;
						} else {
							elem = categories;
						}
						break;
					}
					default: {
						break;
					}
				}
				
				if (elem != null) {
					// A press is sent as code -119 and a release as -121.
					handled = elem.handleInput(simcitydeluxe.game.main, pressed ? -119 : -121, key);
					
					// بعد نجاح الإجراء نحرّك العناصر إذا تغيّر الاختيار
					if (pressed && handled) {
						switch (key) {
							case 3:
							case 4: {
								if (itemLists[categories.selectedIndex].selectedIndex != this.view.rowSelections[this.view.categories.selectedIndex]) {
									advance(false);
								}
								break;
							}
							case 1:
							case 2: {
								if (categories.selectedIndex != this.view.selectedRow) {
									advance(true);
								}
								break;
							}
							default: {
								break;
							}
						}
					}
				}
			} else {
				// In every open phase except 2, input is consumed and ignored while animations
				// run.
				handled = true;
			}
		}
		return handled;
	}

	// يحصل على عدد صفوف الكاروسيل
	public abstract int getCount();
}
