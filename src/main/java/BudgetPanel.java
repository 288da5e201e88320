// شاشة خريطة تعرض لوحة معلومات الأداة الحالية
public final class BudgetPanel extends AbstractMenuScreen {
	// يُنشئ الشاشة بالشاشة الأم
	public BudgetPanel(ScreenBase parent) {
		super(parent);
	}

	// يُعيد معرّف الواجهة الحالية
	public final int getRightLabel() {
		return 430;
	}

	// يُنشئ لوحة المعلومات من خصائص الأداة الحالية
	public final void createPopup() {
		// The title and message are read from the current tool once, when the popup is built.
		Tool t = Tool.getCurrent();
		
		popup = new InfoPanel5(t.getTitleResource(), t.getTitleId(), t.getMessageResource(), t.getMessageId());
	}
}
