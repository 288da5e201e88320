/**
 * Keeps sprites in a linked list sorted ascending by x + y - depth, using one shared cursor that
 * both methods rewind to the head before a linear scan. remove drops the first node holding the
 * same object and does nothing when it is absent.
 */
public final class SortedSpriteList {
	public LinkedSortList list;
	private NodeIterator cursor;
	
	public SortedSpriteList() {
		list = new LinkedSortList();
		cursor = new NodeIterator(list);
	}
	
	public final void insertSorted(Entity sprite) {
		// Fetch target rank
		final int rank = sprite.x + sprite.y - sprite.getDepth();
		// The cursor is shared, so it must be rewound before each scan.
		NodeIterator start = cursor;
		start.current = null;
		start.next = start.list.head;
		if (cursor.hasNext()) {
			do {
				Entity entry = (Entity) cursor.next();
				int rankValue = entry.x + entry.y - entry.getDepth();
				// The comparison is strict, so a sprite with the same rank as existing ones goes
				// after all of them.
				if (rank < rankValue) {
					// Insert before the first entry with a higher rank
					NodeIterator at = cursor;
					at.list.insertNode(at.current, new ListNode(sprite));
					return;
				}

				if (!cursor.hasNext()) {
					// Append after the last entry
					list.add(sprite);
					break;
				}
			} while (cursor.hasNext());
		} else {
			list.add(sprite);
		}
	}

	public final void remove(Entity sprite) {
		NodeIterator start = cursor;
		start.current = null;
		start.next = start.list.head;
		while (cursor.hasNext()) {
			if (sprite == cursor.next()) {
				NodeIterator at = cursor;
				ListNode node = at.current;
				at.list.removeNode(node);
				break;
			}
		}
	}
}
