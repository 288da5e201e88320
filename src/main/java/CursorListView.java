public class CursorListView extends SimulationView {
	public CursorListView(int opcode, int classId) {
		super(opcode, classId);

		choicePanel = new ChoicePanel();
	}

	public void bind() {
		super.bind();

		itemList = (CarouselMenu) script.getObjectAt(-1);
	}

	public void refreshButtons() {
		super.refreshButtons();

		itemList.rebuild();
	}

	public boolean onCommand(int reward) {
		return super.onCommand(reward);
	}

	public void tick() {
		super.tick();

		int total = itemList.itemCount;

		if (total <= 0) return;

		itemList.getItem(savedIndex).activate();
		final int idx = savedIndex;

		itemList.selectIndex(idx, true);

		final Element source = (Element) itemList.getItem(idx);

		choicePanel.arrange(source);
	}

	public void release() {
		if (itemList != null) {
			savedIndex = itemList.selectedIndex;

			itemList = null;
		}

		super.release();
	}

	public CarouselMenu itemList;
	public int savedIndex;
}
