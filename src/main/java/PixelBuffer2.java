public final class PixelBuffer2  extends PositionedObject {

    public short[] palette;

    public final void onTick(int width, int height) {
        if (parent == null) {
            return;
        }

        SampleCodec.interpolateSample(width, coords, palette);
        if (parent != null) {
            if (started == 0) {
                parent.animate(track, false, this);
                started = 1;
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
                parent.animate(track, true, this);
                for (int i = 0; i < 4; ++i) {
                    coords[i + 8] = coords[i + 0];
                }
                phase = 1;
            }
        }
    }

    public final void setPixelAt(int t, int dt) {
        this.onTick(t, dt);
    }

    /** The sampled value's first channel. */
    public final short currentFrame() {
        return this.getX();
    }

    public final short count() {
        return this.getX();
    }

    public final short getOffsetX() {
        return this.getX();
    }

    public final short getOffsetY() {
        return this.getY();
    }

    /** Leaves the engine's timeline. */
    public final void detach() {
        this.leaveTimeline();
    }

    public final void readFields(ObjectGraphReader reader) {
        super.readFields(reader);

        this.palette = (short[]) reader.readObject((byte) 89, false);
    }
}
