/** Holds a cursor over one building list, positioned at its head. */
public final class NodeWalker {
    public NodeIterator nodes;

    public NodeWalker(LinkedSortList list) {
        this.nodes = new NodeIterator(list);
    }
}
