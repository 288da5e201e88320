/**
 * Restores an animated image from a serialized graph by copying a sprite and building frames from
 * its pixels.
 */
public final class BitmapLoader extends AnimatedImage
{
    @Override
    public final void readState(final ObjectGraphReader data) {
        final Sprite bitmap = (Sprite)data.readObject((byte)21, true);
        this.copyFrom(bitmap);
        this.buildImage(bitmap.pixels, ((Bytes)data.readObject((byte)33, false)).data);
        // Only the built image is kept after this, so the pixel reference is dropped.
        this.pixels = null;
    }
}
