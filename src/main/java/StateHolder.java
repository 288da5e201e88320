public final class StateHolder {
    public Resource state = new Resource();
}
