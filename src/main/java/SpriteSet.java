public final class SpriteSet {
    public byte[] data = null;
    public ShortString[] names = null;
    public AnimatedImage[] images = null;
    public short[] xOffsets = null;
    public short[] yOffsets = null;
    public int[] ids = null;
    public AnimatedImage[][] frames = null;
    public ShortString[][] frameNames = null;
    public ShortString[][] altNames = null;
    public int count;

    public static int findIndex(short code) {
        ShortString key;
        switch (code & 4095) {
            case 7:
                key = ValueTracker.encodeString("");
                break;
            case 31:
                key = ValueTracker.encodeString("");
                break;
            default:
                key = ValueTracker.encodeString("");
        }

        ShortString value = new ShortString(key);

        for (int i = 0; i < TileLoader.langCodes.length; i++) {
            ShortString test = ValueTracker.encodeString(TileLoader.langCodes[i]).substring(0, 2);
            if (value.contentEquals(test)) {
                return i;
            }
        }

        return -1;
    }

    public static AnimatedImage loadImage(String path) {
        if (path != null) {
            AnimatedImage img = new AnimatedImage(ValueTracker.encodeString(path));
            if (img.image == null) {
                img = null;
            }

            return img;
        } else {
            return null;
        }
    }
}
