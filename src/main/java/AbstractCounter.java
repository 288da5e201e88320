/**
 * Defaults return zero for kind and count, while setLevel and reset do nothing.
 */
public abstract class AbstractCounter {
    
    public byte getKind() {
        return 0;
    }
    
    public int getCount() {
        return 0;
    }
    
    public void setLevel(final int level) {
    }
    
    public void reset() {
    }
}
