/**
 * Set of cost nodes keyed by grid cell. buckets holds one node per cell index from indexer, across
 * 7056 slots, and add also links the nodes into a chain through next. contains checks only the
 * node's cell, so a second node at the same cell replaces the bucket entry while size still grows.
 */
public final class TileHashSet
{

    public TileHashSet(CellGrid grid)
    {
        this.buckets = new CostNode[7056];

        indexer = grid;

        for (int i = 0; i < buckets.length; i++)
        {
            buckets[i] = null;
        }
    }

    public final boolean contains(CostNode node)
    {
        return buckets[indexer.indexOf(node.x, node.y)] != null;
    }

    public final void add(CostNode node)
    {
        if (head == null)
        {
            node.next = null;

            head = node;
            tail = node;
        }
        else
        {
            // Each new node points back to the previous tail, so the chain runs from tail back to
            // head, and head keeps the first node added.
            node.next = tail;

            tail = node;
        }

        buckets[indexer.indexOf(node.x, node.y)] = node;

        size += 1;
    }


    /**
     * Resets the chain, the count and every bucket, so the set can be reused for a new search.
     */
    public final void clear()
    {
        head = null;
        tail = null;

        size = 0;

        for (int i = 0; i < buckets.length; i++)
        {
            buckets[i] = null;
        }
    }

    public int size;
    public CostNode[] buckets;
    public CostNode head;
    public CostNode tail;
    public CellGrid indexer;
}
