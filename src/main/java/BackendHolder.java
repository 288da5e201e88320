/**
 * Stores a ClipRenderer built from the viewport in the static backend field and reports whether
 * that field is now non-null.
 */
public final class BackendHolder {
    public static Graphics2 backend = null;

    public static boolean initBackend(int[] viewport) {
        backend = new ClipRenderer(viewport);
        return backend != null;
    }
}
