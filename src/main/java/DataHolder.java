/**
 * Holds one NodeIterator, built with no arguments or from a SortedSpriteList's list.
 */
public final class DataHolder {
    
    public NodeIterator data;
    
    public DataHolder() {
        this.data = new NodeIterator();
    }
    
    public DataHolder(SortedSpriteList set) {
        this.data = new NodeIterator(set.list);
    }
}
