public final class PixelBuffer2  extends PositionedObject {

    public short[] palette;

    public final void onResize(int width, int height) {
        if (parent == null) {
            return;
        }

        SampleCodec.interpolateSample(width, coords, palette);
        if (parent != null) {
            if (frameTick == 0) {
                parent.handleCommand(slot, false, this);
                frameTick = 1;
            }

            boolean dataChanged = true;
            if (phase != 0) {
                dataChanged = false;
                for (int i = 0; i < 4; ++i) {
                    if (coords[i + 8] != coords[i]) {
                        dataChanged = true;
                        break;
                    }
                }
            }

            if (dataChanged) {
                parent.handleCommand(slot, true, this);
                for (int i = 0; i < 4; ++i) {
                    coords[i + 8] = coords[i + 0];
                }
                phase = 1;
            }
        }
    }

    public final void onAttach(ObjectGraphReader reader) {
        super.onAttach(reader);

        this.palette = (short[]) reader.readObject((byte) 89, false);
    }
}
