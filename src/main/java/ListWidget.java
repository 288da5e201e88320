/**
 * Simulation view whose list model is script object -1, fetched in bind; refreshButtons resets it
 * when a scene exists and then re-lays it out, takeFocus updates its scrollers, and release drops
 * it.
 */
public class ListWidget extends SimulationView {
	public ItemListWidget model;

	public ListWidget(int index, int resourceId) {
		super(index, resourceId);
	}

	public void refreshButtons() {
		super.refreshButtons();
		if (scene != null) {
			model.reset();
		}
		model.layoutItems();
	}

	public boolean dispatch(Element source, int event, int value) {
		return super.dispatch(source, event, value);
	}

	public void bind() {
		super.bind();
		model = (ItemListWidget) script.getObjectAt(-1);
	}

	public void takeFocus() {
		super.takeFocus();
		model.updateScrollers();
	}

	public void release() {
		model = null;
		super.release();
	}
}
