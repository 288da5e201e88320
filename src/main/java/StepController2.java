// متحكّم بقوائم دوّارة متعددة الصفوف
public abstract class StepController2 extends InputAdapter {
	// الشاشة المالكة
	public GameScreen owner;
	
	// مورد الكاروسيل المحمّل
	public ChannelState session;
	
	// القائمة الرئيسية التي تختار الصف
	public CarouselMenu current;
	
	// القوائم الفرعية لكل صف
	public CarouselMenu[] slotsList = null;
	
	// عرض الكاروسيل
	public ListLayoutBase view;
	
	// المرحلة الحالية: -1 قبل التهيئة، 0 خامل، وما سواها مراحل العرض والحركة
	public byte phase;
	
	// عدد القوائم الفرعية
	private int slotCount;

	// المنشئّ: يحجز القوائم الفرعية فارغة
	public StepController2(GameScreen owner, int slotCount) {
		slotsList = new CarouselMenu[slotCount];
		this.slotCount = slotCount;
		this.owner = owner;
		phase = -1;
		
		for (int i = 0; i < slotsList.length; i++) {
			slotsList[i] = null;
		}
	}

	// يُهيئ العرض والعناصر ويربط أزرار الشريط
	public final void initialize() {
		Element panelA = owner.cityView;
		
		// تصفير الصف المختار والمواضع المحفوظة لكل صف
		view.selectedRow = 0;
		
		for(int i=0; i<view.rowHeights.length; i++) {
			view.rowHeights[i] = 0;
		}		
		
		// ربط كل العناصر بمشهد اللوحة الجانبية
		for (int i = 0; i < getCount(); i++) {
			current.getItem(i).target = panelA;
			int len = slotsList[i].itemCount;
			
			for (int j = 0; j < len; j++) {
				slotsList[i].getItem(j).target = panelA;
			}
		}
		
		view.session = this;
		view.handler = this;
		view.setParent(owner.handler);
		
		ListLayoutBase elem;
		int index;
		GameScene aGrp;
				
		(elem = view).setSize((short) 240, (short) 320);
		elem.focusedView.setParent(elem);
		
		// استعادة الاختيار في القائمة الرئيسية وكل قائمة فرعية
		elem.cursorItem.setSelected(elem.selectedRow, false);
		
		for(index=0; index<elem.listCount(); index++) {
			elem.lists[index].setSelected(elem.rowHeights[index], false);
		}
		
		(aGrp = elem.panel).setParent(elem.focusedView);
		aGrp.layoutPanels((short) 173);
		aGrp.updatePositions();
		
		elem.tweener.attach(elem.tweener.parent, 7);
		
		elem.scroller.addChild(elem.tweener);
		simcitydeluxe.game.main.timeline.addChild(elem.scroller);
		
		elem.refreshSelection();
		
		view.layoutRows();
		
		phase = 0;
		ActionBar bar = ((GameMain) simcitydeluxe.game.main).state.actionBar;
		bar.bindSlot(6, this, 0);
		bar.bindSlot(7, this, 1);
		bar.bindSlot(8, this, 2);
	}
	
	// يطبّق الإجراء المحدّد إذا كان الكاروسيل نشطًا
	public final boolean canApply(int button) {
		return this.isActive() && tryAction(true, button);
	}

	// يمرّر الإجراء المحدّد دون تطبيق إذا كان الكاروسيل نشطًا
	public final boolean canCancel(int button) {
		return isActive() && tryAction(false, button);
	}

	// يتحقق إذا كان المورد والعرض جاهزين
	public final boolean isReady() {
		return (this.session != null) && this.session.isLoaded() &&
					((this.view != null) && view.isReady());
	}
	
	// يحرر جميع موارد الكاروسيل
	public final void release() {
		current = null;
		
		for (int i = 0; i < slotCount; i++) {
			slotsList[i] = null;
		}
		
		view.setParent(null);
		view.releaseAll();
		
		if (isReady()) {
			ActionBar bar = ((GameMain) simcitydeluxe.game.main).state.actionBar;
			bar.unbindSlot(6, this);
			bar.unbindSlot(7, this);
			bar.unbindSlot(8, this);
		}
		
		if (session != null) {
			ImageCache.release(session);
			session = null;
		}
	}

	// يُنفذ عند دخول الكاروسيل
	public void onEnter(boolean music) {
		Element elem = current.getItem(current.selectedIndex);
		
		if (elem.hasFocus()) {
			elem.clearFocus();
		}
		
		phase = 1;
		view.layoutRows();
		view.show(music);
	}

	// يبدأ الإغلاق أو يعيد الكاروسيل إلى الخمول
	public final void setActive(boolean locked, boolean needInput) {
		if (!locked) {
			phase = 5;
			
			ListLayoutBase elem = this.view;
			ActionBar menu = ((GameMain) simcitydeluxe.game.main).state.actionBar;
			
			elem.slideOut.attach(elem.panel, elem.slideOut.track);
			
			menu.setSlotValue(8, (byte) -1);
			elem.header.setVisible(false);
		} else {
			phase = 0;
			view.refreshSelection();
			
			if (needInput) {
				owner.setMode((byte) 11);
			}
		}
		
		owner.tick();
	}
	
	// يتحقق إذا كان الكاروسيل نشطًا
	public final boolean isActive() {
		return this.phase != 0 && this.phase != -1;
	}
	
	// يعيد الفهرس المختار في القائمة الفرعية للصف الحالي
	public final int currentIndex() {
		return slotsList[current.selectedIndex].selectedIndex;
	}

	// يحسب الإزاحة المطلقة بجمع أطوال القوائم السابقة
	private int sumCountsBefore(int table, int offset) {
		int sum = offset;
		
		for (int i = 0; i < table; i++) {
			sum += slotsList[i].itemCount;
		}
		
		return sum;
	}

	// يرجع قيمة الخلية (table, offset) من صفيف البايتات
	public final byte getCell(int table, int offset) {
		byte value;
		SaveBuffer data = ((GameMain) simcitydeluxe.game.main).state.cityStart.saveBuffer;
		byte mode = (byte) getMode();
		offset = this.sumCountsBefore(table, offset);
		
		// يختار الصفيف حسب الوضع
		if (mode == 0) {
			value = data.flags[offset];
		} else {
			value = data.extras[offset];
		}
		
		return value;
	}

	// يكتب قيمة الخلية (table, offset) في صفيف البايتات
	public final void setCell(int table, int offset, byte value) {
		SaveBuffer data = ((GameMain) simcitydeluxe.game.main).state.cityStart.saveBuffer;
		byte mode;
		byte[] array;
		
		mode = (byte) this.getMode();
		
		offset = this.sumCountsBefore(table, offset);
		
		// يختار الصفيف حسب الوضع
		if (mode == 0) {
			array = data.flags;
		} else {
			array = data.extras;
		}
		
		array[offset] = value;
	}

	// يُحدّث حالة الكاروسيل عند انتهاء حركة في الشريط
	public final void onTimerEnd(int slotIndex) {
		if (this.phase == 0) {
			return;
		}
		
		ListLayoutBase elem;
		Element header;
		
		switch (slotIndex) {
			case 0: {
				elem = this.view;
				if (this.phase == 1) {
					// دخول الكاروسيل: إظهار الرأس واللوحة
					elem.lists[elem.cursorItem.selectedIndex].setVisible(true);
					
					elem.slideOut.attach(elem.panel, elem.slideOut.track);
					((GameMain) simcitydeluxe.game.main).state.actionBar.setSlotValue(8, (byte) 1);
					
					(header = elem.header).setParent(elem.focusedView);
					header.setPosition((short) 60, (short) 18);
					header.invalidate();
					elem.panel.invalidate();
					
					header.setVisible(true);
					elem.panel.setVisible(true);
				} else if (this.phase == 5) {
					// نهاية الإغلاق
					phase = 0;
					owner.setMode((byte) 11);
				} else if (this.phase == 3) {
					// نهاية الانزلاق إلى صف جديد
					elem.layoutRows();
					elem.lists[elem.cursorItem.selectedIndex].setVisible(true);
					
					elem.selectedRow = elem.cursorItem.selectedIndex;
					phase = 2;
				}
				break;
			}
			case 1: {
				elem = this.view;
				this.view.layoutRows();
				elem.collapse();
				
				phase = 2;
				break;
			}
			case 2: {
				elem = this.view;
				if (this.phase == 1) {
					phase = 2;
					elem.layoutRows();
				} else if (this.phase == 5) {
					elem.lists[elem.cursorItem.selectedIndex].setVisible(false);
					elem.animateIn(false);
					
					elem.slideIn.attach(elem.cursorItem.getDisplayed(0), elem.slideIn.track);
					((GameMain) simcitydeluxe.game.main).state.actionBar.setSlotValue(6, (byte) 1);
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
	public void advance(boolean invalid) {
		if (invalid) {
			ListLayoutBase begin = this.view;
			
			CarouselMenu src = begin.cursorItem;
			
			Element currentItem = src.getDisplayed(0);
			int yOffset = 0;
			
			// إزاحة رأسية بمقدار 36 لكل صف بين القديم والجديد
			if (begin.selectedRow != src.selectedIndex) {
				yOffset = (begin.selectedRow - src.selectedIndex) * 36;
			}
			
			int[] sliceA = new int[]{currentItem.x, currentItem.y};
			int[] sliceB = new int[]{currentItem.x, currentItem.y + yOffset};
			
			((GameMain) simcitydeluxe.game.main).state.actionBar.setPriority(80);
			
			// من الموضع الحالي إلى الموضع الجديد خلال 80
			SampleCodec.writeSlot(0, 0, sliceA, begin.offsets);
			SampleCodec.writeSlot(1, 80, sliceB, begin.offsets);
			begin.slideIn.attach(begin.cursorItem.getDisplayed(0), begin.slideIn.track);
			((GameMain) simcitydeluxe.game.main).state.actionBar.setSlotValue(6, (byte) 1);
			
			this.phase = 3;
			return;
		}
		
		boolean firstIt = false;
		ListLayoutBase elem = this.view;
		
		// لا شيء يتحرك إذا لم يتغير الاختيار في الصف الحالي
		if (elem.lists[elem.cursorItem.selectedIndex].selectedIndex != elem.rowHeights[elem.cursorItem.selectedIndex]) {
			int[] dras = new int[2];
			int[] draMove = new int[2];
			int[] draBox2 = new int[2];
			int[] draNumX = new int[2];
			int[] draNumY = new int[2];
			
			CarouselMenu src = elem.cursorItem;
			CarouselMenu newSrc = elem.lists[src.selectedIndex];
			
			int pos = elem.rowHeights[src.selectedIndex];
			ChildGroup layout = ((GameMain) simcitydeluxe.game.main).state.actionBar.getSlotItem(7);
			
			int oldLen = newSrc.itemCount;
			int newLen = layout.children.size();
			int delta = (pos != newSrc.selectedIndex ? 28 : 0);
			if (pos < newSrc.selectedIndex) {
				delta = -delta;
			}
					
			Element oldPan = src.getItem(src.selectedIndex);
			Element newPan;
			int ofst;
			
			for (int i = 0; i < newLen; i++) {
				PixelBuffer2 newBox = (PixelBuffer2) layout.children.elementAt(i);
				newPan = (i < oldLen) ? newSrc.getItem(i) : null;
				
				newBox.attach(newPan, newBox.track);
				
				if (newPan != null) {
					short startX = newPan.x;
					short[] frmLoc2 = newBox.keyframes;
					dras[0] = startX;
					dras[1] = newPan.y;
					
					SampleCodec.writeSlot(0, 0, dras, frmLoc2);
					int x = newPan.x + delta;
					
					// اتجاه الحركة: 1 أو -1 أو 0
					if (delta != 0) {
						int abs = delta;
						if (delta < 0) {
							abs = -delta;
						}
						ofst = abs / delta;
					} else {
						ofst = 0;
					}
					
					if (((x + newPan.width) >= oldPan.getLocalX() && (x + newPan.width) <= (oldPan.getLocalX() + oldPan.width)) || ((x >= oldPan.getLocalX() && x <= (oldPan.getLocalX() + oldPan.width)))) {
						// يتداخل الموضع الجديد مع العنصر المختار: حركة على ثلاث مراحل
						draBox2[0] = startX + (ofst << 2);
						draNumX[0] = draBox2[0] + ofst * 40;
						draNumY[0] = draNumX[0] + ofst * 28;
						
						int abs = delta;
						if (delta < 0) {
							abs = -delta;
						}
						
						// زمن المرحلة الأولى بحساب النقطة الثابتة 16.16
						int scaled = abs << 16;
						int duration = (int) (17179869184L / (scaled / 80)) >> 16;
						int duration2 = duration + 1;
						
						short y = newPan.y;
						draNumY[1] = y;
						draNumX[1] = y;
						draBox2[1] = y;
						
						SampleCodec.writeSlot(1, (short) duration, draBox2, frmLoc2);
						SampleCodec.writeSlot(2, (short) duration2, draNumX, frmLoc2);
						SampleCodec.writeSlot(3, 80, draNumY, frmLoc2);
					} else {
						// حركة مباشرة إلى الموضع الجديد
						draMove[0] = startX + delta;
						draMove[1] = newPan.y;
						
						SampleCodec.writeSlot(1, 80, draMove, frmLoc2);
						SampleCodec.writeSlot(2, 80, draMove, frmLoc2);
						SampleCodec.writeSlot(3, 80, draMove, frmLoc2);
					}
				}
			}
			
			((GameMain) simcitydeluxe.game.main).state.actionBar.setSlotValue(7, (byte) 1);
			firstIt = true;
		}
		
		if (firstIt) {
			phase = 4;
		}
	}

	// يحاول تطبيق الإجراء المحدّد على العنصر المناسب
	public boolean tryAction(boolean provides, int mode) {
		boolean singAnim = false;
		
		if (isActive()) {
			if (phase == 2) {
				Element elem = null;
				
				switch (mode) {
					case 3:
					case 4: {
						elem = slotsList[current.selectedIndex];
						break;
					}
					case 5: {
						// الخلية ذات القيمة 1 لا تقبل الإجراء
						if (getCell(current.selectedIndex, currentIndex()) == 1) {
							singAnim = true;
							break;
						}
						
						CarouselMenu list = slotsList[current.selectedIndex];
						elem = list.getItem(list.selectedIndex);
						break;
					}
					case 1: 
					case 2: {
						if (getMode() == 0 && ((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()) {
							singAnim = true;
						} else {
							elem = current;
						}
						break;
					}
					default: {
						break;
					}
				}
				
				if (elem != null) {
					singAnim = elem.handleInput((GameMain) simcitydeluxe.game.main, provides ? -119 : -121, mode);
					
					// بعد نجاح الإجراء نحرّك العناصر إذا تغيّر الاختيار
					if (provides && singAnim) {
						switch (mode) {
							case 3:
							case 4: {
								if (slotsList[current.selectedIndex].selectedIndex != this.view.rowHeights[this.view.cursorItem.selectedIndex]) {
									advance(false);
								}
								break;
							}
							case 1:
							case 2: {
								if (current.selectedIndex != this.view.selectedRow) {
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
				singAnim = true;
			}
		}
		return singAnim;
	}

	// يحصل على عدد صفوف الكاروسيل
	public abstract int getCount();

	public final void show() {
		this.initialize();
	}

	public final void open(boolean music) {
		this.onEnter(music);
	}

	public final void close(boolean locked, boolean needInput) {
		this.setActive(locked, needInput);
	}

	public final boolean isOpen() {
		return this.isActive();
	}

	public final void update(int time, int delta) {
		this.onFrame(time, delta);
	}

	public final boolean handleKey(int key) {
		return this.canApply(key);
	}

	public final boolean handleKeyRelease(int key) {
		return this.canCancel(key);
	}

	public final int getSelection() {
		return this.currentIndex();
	}

	public final byte getOptionState(int table, int offset) {
		return this.getCell(table, offset);
	}

	public final void select(byte table, int offset, byte value) {
		this.setCell(table, offset, value);
	}
}
