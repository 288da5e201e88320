/**
 * Lays out the screen when buttons are refreshed. The first child is a background sized to the
 * host, and the second is a band centred vertically with a 2-unit margin on each side. The band's
 * label takes text from script slot 5 and is centred vertically in the band. The right toggle's
 * button is placed so that its right and bottom edges meet entries 2 and 3 of the backend screen
 * size.
 */
public final class ScreenLayout extends SimulationView {
    public ScreenLayout() {
        super(25, 1540143);
    }

    public final void refreshButtons() {
        super.refreshButtons();

        Element background = this.sceneNode.childAt(0);
        SceneNode band = (SceneNode) this.sceneNode.childAt(1);

        final short width = this.host.width;
        final short height = this.host.height;
        // vertical offset that centres the band on the screen
        final short bandY = (short) ((height - band.height) / 2);
        this.sceneNode.setSize(width, height);
        background.setSize(width, height);
        final short bandWidth = (short) (width - 4);
        band.setBounds((short) 2, bandY, bandWidth, band.height);
        ShortString text = (ShortString) this.script.getObjectAt(5);
        WrappedTextView label = (WrappedTextView) band.childAt(0);
        label.setSize(bandWidth, band.height);
        label.setText(text);
        // centre the text vertically within the band
        label.setPosition(label.x, (short) ((band.height - label.height) / 2));

        ToggleController toggles = this.rightPanel;
        Element panel = toggles.button;
        short[] screen = BackendHolder.backend.screenSize;
        short top = (short) (screen[3] - toggles.button.height);
        panel.setPosition((short) (screen[2] - toggles.button.width), top);
    }

}
