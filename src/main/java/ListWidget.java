public class ListWidget extends SimulationView {
	public ItemListWidget model;

	public ListWidget(int i, int j) {
		super(i, j);
	}

	public void refreshButtons() {
		super.refreshButtons();
		if (scene != null) {
			model.reset();
		}
		model.layoutItems();
	}

	public boolean dispatch(Element target, int minY, int eventType) {
		return super.dispatch(target, minY, eventType);
	}

	public void bind() {
		super.bind();
		model = (ItemListWidget) script.getObjectAt(-1);
	}

	public void takeFocus() {
		super.takeFocus();
		model.update();
	}

	public void release() {
		model = null;
		super.release();
	}
}
