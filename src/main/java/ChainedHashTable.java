/**
 * Keeps Entity objects in 100 singly linked bucket chains keyed by their x and y, with the bucket
 * chosen by NetworkPlanner.toIndex(x, y) modulo capacity; put appends an entity to the tail of its
 * chain, and remove unlinks and returns the first entity whose coordinates both match.
 */
public final class ChainedHashTable {
    public Entity[] buckets = null;
    public int size;
    public int capacity;
    public int initialCapacity;
    public int loadFactor;

    public ChainedHashTable() {
        loadFactor = 75;
        initialCapacity = 100;
        capacity = 100;
        buckets = new Entity[100];
        for (int i = 0; i < buckets.length; i++) buckets[i] = null;
    }

    public final Entity remove(int x, int y) {
        // The walk keeps prev so that a match can be unlinked either from the bucket head or from
        // its predecessor; only the first match is removed.
        int idx = NetworkPlanner.toIndex(x, y) % capacity;
        Entity cur = buckets[idx];
        Entity prev = null;
        while (cur != null) {
            if (cur.x == x && cur.y == y) {
                if (prev == null) {
                    buckets[idx] = cur.next;
                } else {
                    prev.next = cur.next;
                }
                size--;
                // Clears the removed entity's link so it no longer points into the chain.
                cur.next = null;
                return cur;
            }
            prev = cur;
            cur = cur.next;
        }
        return null;
    }

    public final void put(Entity e) {
        int idx = NetworkPlanner.toIndex(e.x, e.y) % capacity;
        Entity head = buckets[idx];
        // Resetting next first stops an entity reused from another chain from carrying that
        // chain's tail with it; put does not look for an entity already at the same coordinates.
        e.next = null;
        if (head == null) {
            buckets[idx] = e;
        } else {
            Entity cur = head;
            while (cur.next != null) cur = cur.next;
            cur.next = e;
        }
    }

}
