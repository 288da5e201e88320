// حالة عرض تحمل عدادًا وأعلامًا وأوضاعًا
public final class ViewState extends InputAdapter {
	// عدد العناصر
	public int tab;
	
	// مؤشرات الحالة
	public boolean buildMode, gameMenuMode, helpRequested;
	
	// مجموعة الشرائح
	public int[] zoneTypes = null;
	
	// أوضاع النظامين
	public byte paintKind, paintSize;
	
	// هل الحالة نشطة
	public boolean active;

	// لا يفعل شيئًا
	public final void onFrame(int key, int value) {
	}

	// المنشئّ: يكوّن الشرائح والأعلام
	public ViewState() {
		// There are nine zone type slots, all starting at 0.
		zoneTypes = new int[9];
		new ByteStore();
		// -1 means no paint kind or size has been chosen yet.
		paintKind = (byte) -1;
		paintSize = (byte) -1;
		active = true;
	}
}
