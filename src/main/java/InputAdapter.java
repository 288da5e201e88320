public class InputAdapter {
    public boolean dispatch(Element e, int action, int state) {
        return false;
    }

    public void onChange(int width, int height) {}

    public void onTick(int tickCount) {}
}
