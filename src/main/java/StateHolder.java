/**
 * Holds one Resource, created with the holder, in a public field.
 */
public final class StateHolder {
    public Resource clip = new Resource();
}
