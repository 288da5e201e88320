/**
 * Pushes ZonePanel items onto the head of a LinkedQueue, each linked to the previous head; popAll
 * removes at least one head, stopping when the head has index 0.
 */
public final class TaskQueue {
	
	public LinkedQueue list;
	
	public TaskQueue() {
		list = new LinkedQueue();
	}
	
	public final void add(ZonePanel task) {
		LinkedQueue queue = list;
		if (queue.tail == null) {
			queue.tail = task;
			queue.head = task;
		} else {
			task.parent = queue.head;
			queue.head = task;
		}
		queue.size++;
	}

	public final void popAll() {
		do {
			list.removeHead();
		} while (list.head != null && list.head.index != 0);
	}
}
