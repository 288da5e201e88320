/**
 * Drives a positioned object from keyframe data: each tick interpolates the values for the given
 * time into coords and tells the parent only when something it reported has changed. The first
 * tick sends one animate call with false; after that, animate with true is sent on the first
 * update and whenever any of coords[0..3] differ from coords[8..11], which hold the last reported
 * values.
 */
public final class PixelBuffer2  extends PositionedObject {

    public short[] keyframes;

    public final void onTick(int time, int delta) {
        if (parent == null) {
            return;
        }

        SampleCodec.interpolateSample(time, coords, keyframes);
        if (parent != null) {
            if (started == 0) {
                parent.animate(track, false, this);
                started = 1;
            }

            // While phase is 0, nothing has been reported yet, so the change check is skipped and
            // the parent is always notified.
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

    public final void readFields(ObjectGraphReader reader) {
        super.readFields(reader);

        this.keyframes = (short[]) reader.readObject((byte) 89, false);
    }
}
