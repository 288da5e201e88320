public final class BackendHolder {
    public static Graphics2 backend = null;

    public static boolean initBackend(int[] surface) {
        backend = new ClipRenderer(surface);
        return backend != null;
    }
}
