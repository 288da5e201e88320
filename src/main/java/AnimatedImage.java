/*
 * Loads sprite images either from a resource path or from a serialized object stream. readState
 * first reads a raw flag and a count of alpha variants. When either is set, it reads the size,
 * flags and pixel data, and for variants it builds a base RGB image plus one faded child per alpha
 * value. Otherwise it assembles an image byte buffer from fixed markers and stream chunks and
 * decodes it through buildImage. Each loader keeps image, width and height in step, taking the
 * size from the decoded Image where one is made.
 */
import javax.microedition.lcdui.Image;

public class AnimatedImage extends Sprite {
    public Image image;

    public AnimatedImage() {
    }
    public AnimatedImage(ShortString path) {
        String pathStr = ValueTracker.decodeString(path);
        // Prepends a slash when the decoded path lacks one, because Image.createImage resolves
        // resource names from the root, so "icons/a.png" becomes "/icons/a.png".
        if (pathStr.charAt(0) != '/') {
            pathStr = '/' + pathStr;
        }
        // Any loading failure leaves image null and width and height untouched, and
        // SpriteSet.loadImage tests for that null.
        Image img = null;
        try {
            img = Image.createImage(pathStr);
        } catch (Exception e) {
        }

        this.image = img;
        if (img != null) {
            this.width = (short) image.getWidth();
            this.height = (short) image.getHeight();
        }
    }
    public final int getFlags() {
        return super.getFlags();
    }

    public void readState(ObjectGraphReader reader) {
        // The reads below follow the stream layout in order, so moving any of them shifts every
        // later field.
        this.raw = reader.input.readByte() != 0;
        this.variantCount = reader.input.readInt();
        if (this.variantCount > 0) {
            int[] alphas = new int[this.variantCount];
            int i = 0;
            // Each alpha is four big-endian bytes, so the buffer is variantCount * 4 long, and
            // bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678.
            byte[] rawBuf = new byte[this.variantCount << 2];
            reader.input.readFully(rawBuf, 0, rawBuf.length);

            int rawIndex = 0;
            for (int count = rawBuf.length; rawIndex < count; ) {
                // The masks undo sign extension of Java bytes, so byte -1 contributes 0xff in its
                // position rather than all ones.
                alphas[i++] = rawBuf[rawIndex++] << 24 & 0xff000000
                             | rawBuf[rawIndex++] << 16 & 0xff0000
                             | rawBuf[rawIndex++] << 8 & 0xff00
                             | rawBuf[rawIndex++] & 0xff;
            }
            this.variantAlphas = alphas;
        }

        if (this.raw || this.variantCount > 0) {
            this.width = reader.readPackedShort();
            this.height = reader.readPackedShort();
            this.flags = reader.input.readInt();
            // Bit 17 (131072) of flags says an anchor vector follows in the stream.
            boolean hasAnchors = (this.flags & 131072) != 0;
            if (hasAnchors) {
                StatsTracker.readVector(reader, this.anchors);
            }

            if (this.variantCount > 0) {
                // The pixel block is height * getSize() bytes, and for variants it is read as
                // ints, so the int count is a quarter of that byte count.
                int[] rgbData = new int[this.height * this.getSize() / 4];
                int i = 0;
                byte[] rawRgb = new byte[rgbData.length << 2];
                reader.input.readFully(rawRgb, 0, rawRgb.length);
                int rawIndex = 0;
                for (int count = rawRgb.length; rawIndex < count; ) {
                    rgbData[i++] = rawRgb[rawIndex++] << 24 & 0xff000000
                                 | rawRgb[rawIndex++] << 16 & 0xff0000
                                 | rawRgb[rawIndex++] << 8 & 0xff00
                                 | rawRgb[rawIndex++] & 0xff;
                }
                this.argb = rgbData;
            } else {
                byte[] bufBytes = new byte[this.height * this.getSize()];
                reader.input.readFully(bufBytes, 0, bufBytes.length);
                this.pixels = bufBytes;
            }

            // An optional Bytes object with type tag 33 comes next, and variants are built only
            // when it is absent.
            Bytes bytesObj = (Bytes)reader.readObject((byte)33, false);
            if (bytesObj != null) {
                if (this.raw) {
                }
            } else if (this.variantCount > 0) {
                // The parent gets an image of the unmodified pixels, and each child takes its
                // size, flags and anchors through copyFrom before getting its own image.
                this.setPixels(this.argb, this.width, this.height);
                this.variants = new Sprite[this.variantCount];

                // Each child gets a copy of the pixels with its own alpha scale.
                for (int i = 0; i < this.variantCount; i++) {
                    this.variants[i] = new AnimatedImage();
                    ((AnimatedImage)this.variants[i]).copyFrom(this);
                    AnimatedImage child = (AnimatedImage)this.variants[i];
                    int alpha = this.variantAlphas[i];
                    short h = this.height;
                    short w = this.width;
                    int[] src = this.argb;
                    int count = w * h;
                    int[] rgbData = new int[count];

                    // Zero pixels stay zero, while other pixels keep their RGB and have their
                    // alpha scaled by the low byte of the variant alpha: source alpha 200 with
                    // variant alpha 128 gives 200 * 128 / 255 = 100.
                    for (int p = 0; p < count; p++) {
                        if (src[p] != 0) {
                            int srcAlpha = (src[p] & 0xff000000) >>> 24;
                            int scaled = srcAlpha * (alpha & 0xff) / 255;
                            rgbData[p] = scaled << 24 | src[p] & 0xffffff;
                        }
                    }

                    child.setPixels(rgbData, w, h);
                }
            }

            // Bit 18 (262144) keeps the pixel bytes; without it they are dropped once the images
            // exist.
            boolean keepPixels = (this.flags & 262144) != 0;
            if (!keepPixels) {
                this.pixels = null;
            }
        }

        if (!this.raw && this.variantCount <= 0) {
            // Reassembles an encoded image from the chunks in the stream.
            int palLen = reader.input.readInt();
            int paletteCount = reader.readPackedShort();
            int alphaLen = reader.readPackedShort();
            boolean keepData = reader.input.readByte() != 0;
            int headerLen = 33;
            int paletteLen = paletteCount * 3;
            if (paletteCount > 0) {
                paletteLen += 12;
                headerLen = paletteLen + 33;
            }

            if (alphaLen > 0) {
                headerLen += alphaLen + 12;
                palLen -= alphaLen + 4;
            }

            // The total reduces to headerLen + palLen - 1, so headerLen 93 and palLen 500 give a
            // 592-byte buffer.
            byte[] png = new byte[headerLen + (palLen + 4 - 21 + 12 + 4)];
            // writeChars stores fixed characters at the start and returns the index after them; 17
            // stream bytes follow, then paletteLen bytes are skipped and left for buildImage to
            // fill.
            int index = ValueTracker.writeChars("\u8950\u4e47\u0d0a\u1a0a\0\r\u4948\u4452", png, 0);
            reader.input.readFully(png, index, 17);
            index += 17 + paletteLen;
            // The alpha block is two zero bytes, a two-byte big-endian length, a fixed tag and
            // then alphaLen + 4 stream bytes, so alphaLen 300 writes 0, 0, 1, 44.
            if (alphaLen > 0) {
                png[index++] = 0;
                png[index++] = 0;
                png[index++] = (byte)(alphaLen >>> 8);
                png[index++] = (byte)alphaLen;
                index = ValueTracker.writeChars("\u7452\u4e53", png, index);
                reader.input.readFully(png, index, alphaLen + 4);
                index += alphaLen + 4;
            }

            reader.input.readFully(png, index, 4);
            index += 4;
            index = ValueTracker.writeChars("\u4944\u4154", png, index);
            // palLen - 21 data bytes go after another fixed tag, and a fixed trailer then fills
            // the end of the buffer.
            reader.input.readFully(png, index, palLen - 21);
            index += palLen - 21;
            ValueTracker.writeChars("\0\0\u4945\u4e44\uae42\u6082", png, index);
            // When present, this Bytes object supplies the palette block that buildImage writes
            // into the gap skipped above.
            Bytes chunk = (Bytes)reader.readObject((byte)33, false);
            if (chunk != null) {
                this.buildImage(png, chunk.data);
            } else {
                this.buildImage(png, null);
            }

            // A zero keep-data byte drops the buffer rather than storing it in pixels.
            if (!keepData) {
                png = null;
            }

            this.pixels = png;
        }
    }

    /**
     * Builds an alpha-aware RGB image and records its size, so data must hold at least spriteWidth
     * * spriteHeight ints.
     */
    private void setPixels(int[] data, short spriteWidth, short spriteHeight) {
        this.image = Image.createRGBImage(data, spriteWidth, spriteHeight, true);
        this.width = spriteWidth;
        this.height = spriteHeight;
    }

    /**
     * Copies only the layout fields and anchors, not the image or pixel arrays, so a copy still
     * needs setPixels to get an image.
     */
    public final void copyFrom(Sprite src) {
        this.raw = src.raw;
        this.width = src.width;
        this.height = src.height;
        this.flags = src.flags;
        StatsTracker.copyVectorInto(src.anchors, this.anchors);
    }

    public final Image createImage() {
        return image;
    }

    /**
     * Fills the gap readState left at offset 33 with a four-byte length of palette.length - 4, a
     * fixed tag at 37 and the palette bytes from 41; a 52-byte palette writes 0, 0, 0, 48.
     * Decoding errors are not caught and reach the caller.
     */
    public final void buildImage(byte[] pngData, byte[] palette) {
        if (palette != null) {
            int len = palette.length - 4;
            pngData[33] = 0;
            pngData[34] = 0;
            pngData[35] = (byte) (len >>> 8);
            pngData[36] = (byte) len;
            ValueTracker.writeChars("\u504c\u5445", pngData, 37);
            System.arraycopy(palette, 0, pngData, 41, palette.length);
        }

        Image img = Image.createImage(pngData, 0, pngData.length);
        this.width = (short) img.getWidth();
        this.height = (short) img.getHeight();
        this.image = img;
    }
}
