/**
 * Groups parallel per-entry arrays (kinds, texts, icons, overlay offsets and per-entry item lists)
 * with a count, plus two static helpers: one maps a code to an index in TileLoader.langCodes, and
 * one loads an image, returning null when loading fails.
 */
public final class SpriteSet {
    public byte[] kinds = null;
    public ShortString[] texts = null;
    public AnimatedImage[] icons = null;
    public short[] overlayX = null;
    public short[] overlayY = null;
    public int[] itemCounts = null;
    public AnimatedImage[][] itemIcons = null;
    public ShortString[][] itemLabels = null;
    public ShortString[][] itemUrls = null;
    public int count;

    public static int findIndex(short code) {
        ShortString key;
        // Only the low 12 bits select the key, so code 0x101F masks to 31 and picks "ru", and
        // values other than 7 and 31 take the default.
        switch (code & 4095) {
            case 7:
                key = ValueTracker.encodeString("cs");
                break;
            case 31:
                key = ValueTracker.encodeString("ru");
                break;
            default:
                key = ValueTracker.encodeString("");
        }

        ShortString value = new ShortString(key);

        // Each entry is compared by its first two characters, so an entry beginning "ru" matches;
        // the first match wins, and -1 means none matched.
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
            // A failed load leaves image null, so the wrapper is discarded and null returned, as
            // for a null path.
            if (img.image == null) {
                img = null;
            }

            return img;
        } else {
            return null;
        }
    }
}
