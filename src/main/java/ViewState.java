// حالة عرض تحمل عدادًا وأعلامًا وأوضاعًا
public final class ViewState extends InputAdapter {
	// عدد العناصر
	public int count;
	
	// مؤشرات الحالة
	public boolean flagA, flagB, flagC;
	
	// مجموعة الشرائح
	public int[] slots = null;
	
	// أوضاع النظامين
	public byte modeA, modeB;
	
	// هل الحالة نشطة
	public boolean active;

	// لا يفعل شيئًا
	public final void onChange(int key, int value) {
	}

	// المنشئّ: يكوّن الشرائح والأعلام
	public ViewState() {
		slots = new int[9];
		new ByteStore();
		modeA = (byte) -1;
		modeB = (byte) -1;
		active = true;
	}
}
