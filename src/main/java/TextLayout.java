/**
 * Bitmap font: draws and measures text using a glyph table sorted by character code and an optional kerning table.
 */
public final class TextLayout extends Painter {
    /* Fonts whose header version is above this value carry a kerning table. */
    private static final byte MAGIC_WITH_KERNING = 3;
    public byte[] header = null;
    public short pairCount;
    public short[] charTable;
    public int[][] kerningPairs = null;

    public final void draw(SpriteSheet sheet, Graphics2 gfx, ShortString text, short originX,
                           short y, int startIndex, int maxChars, short flags) {
        // The non-kerning do-while decrements before testing, so zero must return here or that
        // loop would run far past the text.
        if (maxChars == 0) return;
        if (maxChars < 0) {
            // A negative count means "through the end of the text from startIndex".
            maxChars = ValueTracker.lengthOf(text.chars) - startIndex;
        }
        boolean isFirstChar = true;
        if (header[0] > MAGIC_WITH_KERNING) {  // Header > 3: use kerning-enabled path
            int pos = startIndex + 1;
            short ch = normalizeChar(text.chars[startIndex]);
            short prevChar;
            // Each character is drawn one step late so the next character is known for the kerning
            // lookup. The loop runs maxChars-1 times and the last character is drawn after it.
            // With maxChars 3, characters 0 and 1 are drawn here and character 2 below.
            for (int i = maxChars; i > 1; i--) {
                prevChar = ch;
                ch = normalizeChar(text.chars[pos++]);
                int charCode;
                // A character that normalizes to 0 or has no glyph is skipped with no kerning, and
                // isFirstChar stays true, so the next drawn glyph still gets the first-character
                // lead shift.
                if (prevChar == 0 || (charCode = findCharIndex(prevChar)) == 65535) continue;
                originX = drawChar(sheet, gfx, charCode, originX, y,
                        isFirstChar, flags);
                isFirstChar = false;
                int pairIdx;
                if ((pairIdx = findKerningIndex(prevChar, ch)) != -1) {
                    originX += kerningPairs[pairIdx][1];
                }
            }
            int charCode;
            if (ch != 0 && (charCode = findCharIndex(ch)) != 65535) {
                drawChar(sheet, gfx, charCode, originX, y, isFirstChar, flags);
                return;
            }
        } else
            do {
                short charCode;
                if ((charCode = normalizeChar(text.chars[startIndex++])) == 0) continue;
                int charIdx;
                if ((charIdx = findCharIndex(charCode)) != 65535) {
                    originX = drawChar(sheet, gfx, charIdx, originX, y, isFirstChar, flags
                    );
                    isFirstChar = false;
                }
            } while (--maxChars != 0);
    }

    public final int measure(SpriteSheet sheet, ShortString text, int offset, int length, boolean isLastChar) {
        int totalWidth = 0;
        if (length < 0)
            length = ValueTracker.lengthOf(text.chars);
        if (length > 0) {
            int pos = 1;
            boolean isFirstChar = true;
            short ch;
            // offset is not used: measuring always starts at the first character
            while (((ch = text.chars[length - 1]) == 255 || ch == '\n' ||
                    findCharIndex(ch) == 65535) && --length > 0) ;
            short curChar = text.chars[0];
            while (length-- > 1) {
                short prevChar = curChar;
                curChar = text.chars[pos++];
                totalWidth += measureChar(sheet, prevChar, isFirstChar, false, isLastChar);
                int pairIdx;
                if (header[0] > MAGIC_WITH_KERNING  // Header > 3: check for kerning pair
                        && (pairIdx = findKerningIndex(normalizeChar(prevChar),
                        normalizeChar(curChar))) != -1) {
                    totalWidth += (short) kerningPairs[pairIdx][1];
                }
                isFirstChar = false;
            }
            // Only the final character is measured with isFullWidth true, so the alternate width
            // at record offset 2 applies only when the caller also passes isLastChar.
            totalWidth += measureChar(sheet, curChar, isFirstChar, true, isLastChar);
        }
        return totalWidth;
    }

    /**
     * Calculates character advance width for text measurement.
     * <p>
     * Looks up character by Unicode, returns 0 if not found. Uses alternate "full" advance when isFullWidth and
     * isLastChar; suppresses leading advance when isFirstChar.
     */
    public final int measureChar(SpriteSheet sheet, short ch, boolean isFirstChar, boolean isFullWidth, boolean isLastChar) {
        short[] data = sheet.frameData;
        int charIdx;
        if ((charIdx = findCharIndex(normalizeChar(ch))) == 65535) return 0;
        // Records are 8 shorts each: glyph 5 reads shorts 40..47.
        int recordOffset = charIdx << 3;
        int width;
        if (isFullWidth && isLastChar)
            width = data[recordOffset + 2];
        else
            width = data[recordOffset + 6];
        if (!isFirstChar)
            width += data[recordOffset + 4];
        return width;
    }

    /**
     * Renders single character glyph with advance and leading spacing.
     * <p>
     * Computes draw position by subtracting leading on first char, then draws frame. Returns updated X position after
     * cursor advance.
     */
    private static short drawChar(SpriteSheet sheet, Graphics2 gfx, int charIdx,
                                  short x, short y, boolean isFirstChar, short flags) {
        short[] data = sheet.frameData;
        int idx = charIdx << 3;
        short drawX = x;
        short charWidth = data[idx + 6];
        short charLead = data[idx + 4];
        if (isFirstChar) {
            // A first glyph is pulled left by its lead, and the returned advance cancels that
            // shift. With x 10, width 6, lead 2: the first glyph is drawn at 8 and returns 16; any
            // other is drawn at 10 and returns 18.
            drawX -= charLead;
        }
        sheet.drawFrame(charIdx, gfx, drawX, y, charWidth,
                data[idx + 7], flags, false, false);
        return (short) (drawX + charWidth + charLead);
    }

    /**
     * Binary search for character in sorted charTable by Unicode value.
     * <p>
     * Returns 65535 if the character is not found. Entries are 8 shorts long with the Unicode value at offset 7.
     */
    private int findCharIndex(short unicode) {
        int low = 0;
        // charTable must be sorted ascending by the unsigned value at offset 7 of each record;
        // 65535 is reserved as the "not found" result.
        int high = (charTable.length >> 3) - 1;
        int search = unicode & 0xffff;
        while (low <= high) {
            int mid = (low + high) >> 1;
            int entry = charTable[(mid << 3) + 7] & 0xffff;
            if (search == entry) {
                return mid;
            }
            if (search < entry) {
                high = mid - 1;
                continue;
            }
            low = mid + 1;
        }
        return 65535;
    }

    /**
     * Normalizes control characters and wide spaces to standard ASCII space.
     * <p>
     * Maps U+000A (newline), U+000D (CR), and U+00FF to 0; U+00A0 (NBSP) and U+001E to space (0x20). Returns adjusted
     * char or 0 for skip.
     */
    private static short normalizeChar(short unicode) {
        int value;
        value = unicode & 0xffff;
        if (value == '\n' || value == 13 || value == 255) {
            unicode = 0;
        }
        // Non-breaking space and U+001E to regular space
        else {
            if (value == 160 || value == 30) {
                unicode = 32;
            }
        }
        return unicode;
    }

    private int findKerningIndex(short first, short second) {
        // The first character goes in the high 16 bits and the second in the low 16 bits: 'A' then
        // 'V' gives 0x00410056. Rows 0..pairCount-1 must be sorted by column 0 as signed ints.
        int packed = second & 0xffff | first << 16 & 0xffff0000;
        int low = 0;
        int high = pairCount - 1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            int pair = kerningPairs[mid][0];
            if (packed == pair) {
                return mid;
            }
            if (packed < pair) {
                high = mid - 1;
                continue;
            }
            low = mid + 1;
        }
        return -1;
    }
}
