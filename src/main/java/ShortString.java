/**
 * A dynamic string stored as a zero-terminated array of short characters,
 * with helpers for concatenating, searching, inserting and deleting
 * characters.
 */
public final class ShortString {
    /** The zero-terminated array of short characters holding the text. */
    public short[] chars;

    public ShortString(char c) {
        // The character is ignored, and the result is always an empty string.
        setContents(new short[]{0}, 0, 0);
    }

    public ShortString(ShortString str) {
        // The length excludes the terminator. setContents appends a new one.
        setContents(str.chars, 0, ValueTracker.lengthOf(str.chars));
    }

    private ShortString(ShortString str, int pos, int len) {
        setContents(str.chars, pos, len);
    }

    public ShortString(short[] text) {
        setContents(text, 0, ValueTracker.lengthOf(text));
    }

    public ShortString(byte b) {
        setDecimal(b);
    }

    public ShortString() {
        // 0x33 is 51, so this string reads "51".
        setDecimal(0x33);
    }

    /**
     * Creates a one-character string.
     *
     * @param code the character that this string will contain
     */
    public static ShortString ofChar(short code) {
        // Two slots: the character and its terminator.
        short[] str = new short[2];
        str[0] = code;
        str[1] = '\0';
        return new ShortString(str);
    }

    public ShortString(int i) {
        setDecimal(i);
    }

    /**
     * Replaces the content of this string with a copy of the given string.
     *
     * @param str the text to copy
     * @return this string
     */
    public final ShortString set(ShortString str) {
        setContents(str.chars, 0, ValueTracker.lengthOf(str.chars));
        return this;
    }

    /**
     * Appends the given text to the end of this text.
     *
     * @param str the text we append
     * @return this string
     */
    public final ShortString concat(ShortString str) {
        return appendArray(str.chars);
    }

    /**
     * Appends the specified zero-terminated array of short characters to this
     * string.
     *
     * @param chars array of shorts that will be added to this text
     */
    private ShortString appendArray(short[] chars) {
        // appending the own array is not supported
        if (this.chars == chars) {
            // Because of this, s.concat(s) leaves s unchanged.
            return this;
        }
        int lastLength = ValueTracker.lengthOf(this.chars);
        int length = ValueTracker.lengthOf(chars);
        // ensureCapacity makes room for both texts plus one terminator.
        ensureCapacity(lastLength + length);
        // copy including the terminating zero
        ValueTracker.copyShorts(this.chars, chars, lastLength, 0, length + 1);
        return this;
    }

    /**
     * Returns a new text made of this text followed by the given one.
     *
     * @param str the string that will be added to this string
     * @return a new text, created by appending the second to the first
     */
    public final ShortString plus(ShortString str) {
        // The result gets its own array, so appending works even when str is this, and the
        // original is left untouched.
        ShortString result = new ShortString(this.chars);
        result.appendArray(str.chars);
        return result;
    }

    /**
     * Compares this with the given string and returns whether they have the same content.
     *
     * @param str the text to compare this text with
     * @return true if the content is the same
     */
    public final boolean contentEquals(ShortString str) {
        // Only characters before the terminator count. Unused capacity after it is ignored.
        int length = ValueTracker.lengthOf(chars);
        if (ValueTracker.lengthOf(str.chars) == length) {
            short[] otherstr = str.chars;
            for (int j = 0; j < length; j++) {
                if (chars[j] != otherstr[j]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a part of this text.
     *
     * @param index index telling where it starts to cut out the text
     * @param count the length of the part; negative or too large means up to the end
     * @return new text of type ShortString
     */
    public final ShortString substring(int index, int count) {
        int textLength = ValueTracker.lengthOf(chars);
        // A start at or past the end gives an empty string.
        if (index >= textLength) {
            return new ShortString('\0');
        }
        int length = textLength - index;
        if (count < 0 || count > length) {
            count = length;
        }
        return new ShortString(this, index, count);
    }

    /**
     * Sets the content of this string to the decimal text of the given value.
     */
    private void setDecimal(int i) {
        // 16 slots hold the sign, the digits and the terminator of any value this method writes.
        int maxsize = 16;
        short[] str = new short[maxsize];
        int position = maxsize;

        int value = i;
        boolean negative = i < 0;
        if (negative) {
            value = -i;
        }
        str[--position] = '\0';
        // at least one digit is written
        do {
            // Digits are written from the right. For -42 this fills slots 12 to 15 with '-', '4',
            // '2', 0, and position ends at 12.
            str[--position] = (short) ('0' + (value % 10));
            value = value / 10;
        } while (value != 0);
        if (negative) {
            str[--position] = '-';
        }

        // The count includes the terminator written above, so the copy ends with two zeros.
        setContents(str, position, maxsize - position);
    }

    /**
     * Set all characters in this string to lowercase.
     */
    public final void toLowerCase() {
        int length = ValueTracker.lengthOf(chars);
        for (int i = 0; i < length; ++i) {
            short c = chars[i];
            // ASCII capitals
            if (c >= 65 && c <= 90) {
                // Adds 32: 'A' (65) becomes 'a' (97).
                chars[i] = (short) (c - 65 + 97);
            }
            // Latin-1 capitals with diacritics
            else if (c >= 192 && c <= 214) {
                // 192 to 214 and 216 to 222 also shift by 32. 215, the multiplication sign, is
                // left as it is.
                chars[i] = (short) (c - 192 + 224);
            } else if (c >= 216 && c <= 222) {
                chars[i] = (short) (c - 216 + 248);
            }
        }
    }

    /**
     * Removes characters from this string, starting at the given index.
     *
     * @param from     index telling where to remove
     * @param count    number of characters that will be deleted
     */
    public final void deleteChars(int from, int count) {
        // Shifts the text left by count. from + count must not lie past the terminator.
        do {
            chars[from] = chars[from + count];
        }
        // up to and including the terminating zero
        while (chars[from++] != 0);
    }

    /**
     * Inserts a character at the given index; an index beyond the end is ignored.
     *
     * @param index the position of the new character
     * @param ch the character to insert
     */
    public final void insertChar(int index, short ch) {
        int l = ValueTracker.lengthOf(chars);
        // index == l inserts just before the terminator, which appends.
        if (index <= l) {
            ensureCapacity(l + 1);
            l++;
            // shift the tail, including the terminating zero, one place to the right
            for (; l > index; l--) {
                chars[l] = chars[l - 1];
            }
            chars[index] = ch;
        }
    }

    /**
     * Compares this string with the specified object.
     * The result is <code>true</code> if and only if the argument
     * is a ShortString with the same characters as this object.
     */
    public final boolean equals(Object anObject) {
        if (anObject instanceof ShortString) {
            return contentEquals((ShortString) anObject);
        }
        return false;
    }

    /**
     * Grows the array so that it can hold the given number of characters plus
     * the terminating zero.
     *
     * @param minCapacity the minimum required capacity for this string
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity + 1 > chars.length) {
            short[] oldChars = chars;
            // Rounds up to a multiple of 16, always with spare room. A minCapacity of 20 gives 32,
            // and so does 15.
            chars = new short[((minCapacity + 1 >> 4) + 1) << 4];
            // copy up to and including the terminating zero
            for (int i = 0; ; ++i) {
                chars[i] = oldChars[i];
                if (chars[i] == '\0') {
                    break;
                }
            }
        }
    }

    /**
     * Replaces the content with a copy of a part of the given array, unless it
     * is the own array.
     *
     * @param chars the array of shorts whose contents will be set
     * @param off   the offset in the array
     * @param count the number of elements that are copied
     */
    private void setContents(short[] chars, int off, int count) {
        // Passing the own array changes nothing, so set(this) is a no-op.
        if (this.chars == chars) {
            return;
        }
        this.chars = null;
        this.chars = new short[count + 1];
        ValueTracker.copyShorts(this.chars, chars, 0, off, count);
        // The last slot is forced to zero, whatever was copied.
        this.chars[this.chars.length - 1] = '\0';
    }

    /**
     * Returns the index of the first occurrence of the specified character,
     * or <code>-1</code> if the character does not occur.
     *
     * @param ch a character.
     * @return the index of the first occurrence of the character, or -1
     */
    public final int indexOf(short ch) {
        int length = ValueTracker.lengthOf(chars);
        // The terminator is not searched, so looking for 0 returns -1.
        for (int i = 0; i < length; i++) {
            if (chars[i] == ch) {
                return i;
            }
        }
        return -1;
    }
}
