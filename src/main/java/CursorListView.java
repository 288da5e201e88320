/**
 * A view that takes its CarouselMenu from the script's object at index -1 on bind. On release it
 * stores the selected index in savedIndex. takeFocus later refocuses and reselects that item and
 * arranges choicePanel around it, but only when the list is non-empty.
 */
public class CursorListView extends SimulationView {
	public CursorListView(int index, int resourceId) {
		super(index, resourceId);

		choicePanel = new ChoicePanel();
	}

	public void bind() {
		super.bind();

		itemList = (CarouselMenu) script.getObjectAt(-1);
	}

	public void refreshButtons() {
		super.refreshButtons();

		itemList.layoutItems();
	}

	public boolean onCommand(int command) {
		return super.onCommand(command);
	}

	public void takeFocus() {
		super.takeFocus();

		int total = itemList.itemCount;

		if (total <= 0) return;

		itemList.getItem(savedIndex).requestFocus();
		itemList.selectIndex(savedIndex, true);

		final Element source = itemList.getItem(savedIndex);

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
