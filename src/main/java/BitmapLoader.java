public final class BitmapLoader extends Loader
{
    @Override
    public final void onFrame(final ResourceSet data) {
        final Bitmap bitmap = (Bitmap)data.lookup((byte)21, true);
        this.setBitmap(bitmap);
        this.applyData(bitmap.handle, ((Blob)data.lookup((byte)33, false)).bytes);
        this.pending = null;
    }
}
