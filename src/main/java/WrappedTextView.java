/**
 * Shows a ShortString in a CityRef style, either as one line or, when wrapping is on, as lines
 * broken to fit the view's width. relayout builds the line table. Without wrapping it trims
 * trailing spaces and measures one width. With wrapping it scans characters, tracks the last break
 * point by character category, and records each line's start, end and pixel width, then sizes the
 * view to fit the lines. draw reads that table, skips lines cropped above the clip, and draws each
 * visible line offset for alignment. The style and wrap setters act only when the value changes.
 */
public final class WrappedTextView extends Element {
    public ShortString text;
    public int textLength;
    public CityRef style;
    public byte alignment;
    /**
     * One pixel width per line; without wrapping it holds a single entry.
     */
    public short[] lineWidths;
    public short lineCount;
    private boolean wrapped;
    /**
     * Index of the first line to draw; setText resets it to 0.
     */
    private short firstLine;
    // per line: start index in the low 16 bits, end index in the high 16 bits
    private int[] lineStarts;
    /**
     * The width the current wrapped table was built for; onPreLayout compares it with the view
     * width.
     */
    public short wrapWidth;
    /**
     * Opacity, passed to the style masked to its low byte; animation code 6 reads and writes it.
     */
    private short alpha;

    public WrappedTextView() {
        alignment = 0;
        text = new ShortString('\0');
        lineCount = 1;
        alpha = 255;
    }

    public WrappedTextView(SceneNode parent, CityRef style, ShortString text, short top) {
        lineCount = 1;
        alpha = 255;
        setParent(parent);
        setBounds((short) 0, top, (short) 216, (short) 17);
        setStyle(style);
        setText(text);
        // alignment starts at 0 and nothing before this sets it, so this always switches to 1 and
        // requests a redraw.
        if (alignment != 1) {
            alignment = 1;
            invalidate();
        }
    }

    public final void onPreLayout() {
        // Rebuilds the wrapped table only when the view width has changed since the last wrapped
        // layout.
        if (wrapped && wrapWidth != width) relayout();
    }

    public final void setText(ShortString text) {
        this.text = text;
        this.textLength = ValueTracker.lengthOf(this.text.chars);
        relayout();
        // The condition holds for any lineCount, so firstLine always becomes 0.
        short firstLine = (lineCount > 0 || lineCount <= 0) ? 0 : (short)(lineCount - 1);
        this.firstLine = firstLine;
        invalidate();
    }

    public final void enableWrap() {
        if (true != wrapped) {
            wrapped = true;
            if (wrapped) relayout();
            invalidate();
        }
    }

    /** Turns line wrapping on or off. */
    public final void setWrapping(boolean wrap) {
        if (wrap != wrapped) {
            wrapped = wrap;
            if (wrapped) relayout();
            invalidate();
        }
    }

    public final void setStyle(CityRef style) {
        if (this.style != style) {
            this.style = style;
            // A null style is stored, but no layout or redraw happens until a real style is set.
            if (style == null) return;
            relayout();
            invalidate();
        }
    }

    public final void draw(Graphics2 g) {
        ShortString text = this.text;
        CityRef style = this.style;

        // A first character of 0 means empty text; with empty text or no style, nothing is drawn.
        boolean empty = text.chars[0] == 0;

        if (!empty && style != null) {
            boolean wrapped = this.wrapped;
            // The per-line path runs only when wrapping produced more than one line; a single line
            // uses the whole-text path below.
            if (wrapped && this.lineCount > 1) {
                short alpha = this.alpha;
                short[] lineWidths = this.lineWidths;
                byte align = this.alignment;
                short firstLine = this.firstLine;
                short height = this.height;
                short width = this.width;
                short posY = this.y;
                short posX = this.x;
                short lineCount = this.lineCount;
                int[] lineStarts = this.lineStarts;
                // header[1] is the line pitch; leading, which is pitch minus header[2], is the
                // height given to the first drawn line.
                byte lineSpacing = ((TextLayout) style.layout).header[1];
                int leading = lineSpacing - ((TextLayout) style.layout).header[2];

                if (style == null) return;

                short x = (short)(posX + g.translateX);
                short y = (short)(posY + g.translateY);
                boolean insideX = x >= g.clipX && (short)(x + width - 1) <= (short)(g.clipX + g.clipWidth - 1);
                short clipY = g.clipY;
                short clipBot = (short)(g.clipY + g.clipHeight - 1);
                short bot = (short)(y + height - 1);
                // cropTop is the number of the view's pixels hidden above the clip top.
                int cropTop = clipY - y;
                int lineY = y;
                int li = firstLine;
                if (cropTop > 0) {
                    lineY += cropTop;
                    // Skips whole lines above the clip; for example, with pitch 12, leading 10 and
                    // cropTop 30, li moves on by 1 + 20/12 = 2, and later lines get the full
                    // pitch.
                    if (cropTop > leading) {
                        li += 1 + (cropTop - leading) / lineSpacing;
                        leading = lineSpacing;
                    }
                }
                // The crop went past the last line, so nothing is visible.
                if (li > lineCount - 1) return;
                short lim = bot > clipBot ? clipBot : bot;
                // drawY is the line's top in untranslated coordinates, li - firstLine pitches
                // below the view top.
                short drawY = (short)(y - g.translateY + (li - firstLine) * lineSpacing);
                int clipT = lineY - g.translateY;
                int clipB = lim - g.translateY;
                int lineTop = posY + (li - firstLine) * lineSpacing;
                int lineBot = lineTop + leading;

                do {
                    // Sets g.insideClip for each line, the same flag drawFrame uses to skip
                    // intersecting with the clip.
                    boolean lineInside = insideX && lineTop >= clipT && lineBot - 1 <= clipB;
                    g.insideClip = lineInside;
                    // The start is in the low 16 bits and the inclusive end in the high bits; for
                    // example, start 5 and end 9 give len 5.
                    int start = lineStarts[li] & 0xFFFF;
                    int len = (lineStarts[li] >> 16) - start + 1;
                    style.draw(g, text,
                        (short)(posX + Graphics2.computeFrameOffset(align, width, lineWidths[li])),
                        drawY, start, len, (short)(alpha & 0xFF));
                    drawY += lineSpacing;
                    li++;
                    lineTop = lineBot;
                    lineBot = lineTop + lineSpacing;
                } while (li < lineCount && lineTop <= clipB);

                // Clears the flag so later drawing clips normally.
                g.insideClip = false;
            } else {
                short[] lineWidths = this.lineWidths;
                short alpha = this.alpha;
                // width is the measured text width, while width2 is the view's own width;
                // alignment uses both.
                short width = lineWidths[0];
                int textLength = this.textLength;
                byte align = this.alignment;
                short height = this.height;
                short width2 = this.width;
                short posY = this.y;
                short posX = this.x;

                if (text.chars[0] == 0) return;

                short x = (short)(posX + g.translateX);
                short y = (short)(posY + g.translateY);

                // If the whole view lies within the clip, clipping is flagged as unneeded;
                // otherwise the text is drawn only if the view rectangle meets the clip.
                boolean inside = x >= g.clipX && y >= g.clipY
                    && (short)(x + width2 - 1) <= (short)(g.clipX + g.clipWidth - 1)
                    && (short)(y + height - 1) <= (short)(g.clipY + g.clipHeight - 1);

                if (inside) {
                    g.insideClip = true;
                } else {
                    boolean intersects = StatsTracker.intersects(
                        g.clipX, g.clipY, g.clipWidth, g.clipHeight,
                        x, y, width2, height);
                    if (!intersects) return;
                }

                style.draw(g, text, (short)(posX + Graphics2.computeFrameOffset(align, width2, width)), posY, 0, textLength, (short)(alpha & 0xFF));
                g.insideClip = false;
            }
        }
    }

    public final short getLineHeight() {
        return (short)((TextLayout) style.layout).header[1];
    }

    public final void onLayoutChanged() {
        // A wrapped view is redrawn on a layout change only while it is on screen.
        if (isOnScreen() && wrapped) invalidate();
        super.onLayoutChanged();
    }

    public final void readState(ObjectGraphReader reader) {
        super.readState(reader);
        this.text = null;
        // Reads in a fixed order after the base state: text, style, alignment byte, packed alpha,
        // wrap flag; then relayout rebuilds the derived line data.
        this.text = (ShortString)reader.readObject((byte)35, false);
        this.textLength = ValueTracker.lengthOf(this.text.chars);
        this.style = (CityRef)reader.readObject((byte)36, false);
        this.alignment = reader.input.readByte();
        this.alpha = reader.readPackedShort();
        this.wrapped = reader.input.readByte() != 0;
        relayout();
    }

    public final void animate(int code, boolean write, PositionedObject obj) {
        this.applyCode(code, write, obj);
    }

    public final void applyCode(int code, boolean write, PositionedObject obj) {
        if (code == 6) {
            // Code 6 is alpha: reading copies it into coords[4], and writing takes getWorldX() as
            // the new alpha and redraws only if it changed.
            if (!write) obj.coords[4] = alpha;
            else {
                short v = (short)obj.getWorldX();
                if (alpha != v) {
                    alpha = v;
                    invalidate();
                }
            }
        } else {
            super.applyCode(code, write, obj);
        }
    }

    public final void updateLineMetrics() {
        ShortString text = this.text;
        int len = this.textLength;
        // A null text zeroes textLength, while a null style leaves it unchanged; neither case
        // touches lineWidths.
        if (text == null || style == null) {
            if (text == null) this.textLength = 0;
            return;
        }
        while (len > 0 && text.chars[len - 1] == 32) len--;
        this.textLength = len;
        short[] widths = new short[1];
        widths[0] = (short)style.measure(text, len, true);
        this.lineWidths = widths;
    }

    public final void relayout() {
        if (!wrapped) {
            lineCount = 1;
            updateLineMetrics();
        } else {
            short maxWidth = width;
            CityRef style = this.style;
            // With zero width or no style, the previous line table is kept.
            if (!(maxWidth == 0 || style == null)) {
                // Holds three ints per line: start index, inclusive end index and pixel width.
                IntArrayList list = new IntArrayList(192, 192);
                ShortString txt = this.text;
                short lineIdx = 1;
                // state 4 means no break point yet on this line, 1 follows a category-8 character,
                // 2 marks a category-4 then category-2 boundary, and 0 closes the line now.
                int state = 4;
                short lastWordStart = -1;
                int currentLineWidth = 0;
                int widthAtLastWordStart = 0;
                boolean afterCr = false;
                short currentWordLenBytes = 0;

                ensureCapacity(list, 2);
                setLineStart(list, 0, 0);

                short pos = 0;
                short ch = txt.chars[0];
                int cat = BuildTool.getCharCategory(ch);
                // Empty text gets one line with start and end 0, with the next line starting at 1,
                // giving count 1.
                if (ch == 0) {
                    setLineEnd(list, 0, 0);
                    setLineStart(list, 1, 1);
                    lineIdx = 2;
                }

                while (ch != 0) {
                    short prevCh = ch;
                    int prevCat = cat;
                    ch = txt.chars[pos + 1];
                    cat = BuildTool.getCharCategory(ch);

                    boolean fits = true;
                    // The fit test uses the character's measure with the last flag true, but the
                    // running width adds it with false; a character that lands exactly on maxWidth
                    // fits only when the following character has category flag 8.
                    int newWidth = currentLineWidth + style.measureChar(prevCh, currentLineWidth == 0, true);
                    if (newWidth > maxWidth) {
                        fits = false;
                    } else if (newWidth == maxWidth) {
                        fits = BuildTool.hasFlag(cat, 8);
                    }
                    currentLineWidth += style.measureChar(prevCh, currentLineWidth == 0, false);

                    boolean updated = false;
                    // A CR directly before an LF is only noted; if the next character has flag 16,
                    // the line closes counting two break characters.
                    if (prevCh == 13 && ch == 10) {
                        afterCr = true;
                    } else {
                        // Category flag 16 forces a line end; consecutive break characters add up
                        // in currentWordLenBytes.
                        if (BuildTool.hasFlag(prevCat, 16)) {
                            short endOffset = (short)((afterCr ? 1 : 0) + 1);
                            if (state == 1 && lastWordStart == pos - endOffset) {
                                currentWordLenBytes += endOffset;
                            } else {
                                currentWordLenBytes = endOffset;
                            }
                            state = 0;
                            updated = true;
                        } else if (state > 0 && BuildTool.hasFlag(prevCat, 8)) {
                            if (state == 1 && lastWordStart == pos - 1) {
                                currentWordLenBytes++;
                            } else {
                                currentWordLenBytes = 1;
                            }
                            state = 1;
                            updated = true;
                        }

                        if (fits) {
                            if (state >= 2 && BuildTool.hasFlag(prevCat, 4) && BuildTool.hasFlag(cat, 2)) {
                                state = 2;
                                currentWordLenBytes = 0;
                                updated = true;
                            }
                            // Reaching the end of the text closes the final line.
                            if (state != 0 && ch == 0) {
                                state = 0;
                                if (!updated) {
                                    currentWordLenBytes = 0;
                                }
                                updated = true;
                            }
                        } else if (state == 4) {
                            lastWordStart = (short)(pos - 1);
                            widthAtLastWordStart = currentLineWidth - style.measureChar(prevCh, currentLineWidth == 0, false);
                        }

                        if (updated) {
                            lastWordStart = pos;
                            widthAtLastWordStart = currentLineWidth;
                        }

                        // close the current line at the last break point
                        if (state == 0 || !fits) {
                            pos = lastWordStart;
                            short breakChar = txt.chars[lastWordStart];
                            // Steps lastWordStart back over currentWordLenBytes break characters
                            // and subtracts their widths; for "ab cd" overflowing at d, the break
                            // at the space (index 2) becomes a line ending at index 1 and a next
                            // line starting at 3.
                            while (pos - currentWordLenBytes < lastWordStart) {
                                widthAtLastWordStart -= style.measureChar(breakChar, widthAtLastWordStart == 0, false);
                                if (--lastWordStart >= 0) {
                                    breakChar = txt.chars[lastWordStart];
                                }
                            }

                            if (lastWordStart > getLineStart(list, lineIdx - 1)) {
                                // Re-measures the last kept character with the flag the fit test
                                // used, unless it is the line's first character.
                                int trimmed = widthAtLastWordStart - style.measureChar(breakChar, widthAtLastWordStart == 0, false);
                                widthAtLastWordStart = trimmed + style.measureChar(breakChar, trimmed == 0, true);
                            }

                            ensureCapacity(list, lineIdx + 1);
                            list.items[(lineIdx - 1) * 3 + 2] = widthAtLastWordStart;
                            setLineEnd(list, lineIdx - 1, lastWordStart);
                            setLineStart(list, lineIdx, pos + 1);

                            lineIdx++;
                            // Scanning resumes at the character after the break; pos++ below
                            // brings pos to it.
                            ch = txt.chars[pos + 1];
                            cat = BuildTool.getCharCategory(ch);
                            lastWordStart = -1;
                            currentLineWidth = 0;
                            afterCr = false;
                            state = 4;
                            currentWordLenBytes = 0;
                        }
                    }
                    pos++;
                }

                ensureCapacity(list, lineIdx + 1);
                setLineStart(list, lineIdx, pos);
                setLineEnd(list, lineIdx, -1);

                // count is the number of closed lines; lineStarts keeps one extra entry, for the
                // line begun after the last close, which draw never reaches.
                int count = lineIdx - 1;
                int[] lineStarts = new int[count + 1];
                for (int i = 0; i <= count; i++) {
                    lineStarts[i] = lineStarts[i] & ~0xFFFF | (short) getLineStart(list, i);
                    // Start goes in the low 16 bits and the end is shifted into the high 16 bits,
                    // the layout draw unpacks.
                    lineStarts[i] = lineStarts[i] & 0xFFFF | list.items[i * 3 + 1] << 16;
                }

                short[] widths = new short[count];
                for (int i = 0; i < count; i++) widths[i] = (short)list.items[3 * i + 2];

                this.lineStarts = lineStarts;
                this.lineWidths = widths;
                this.wrapWidth = maxWidth;
                this.lineCount = (short)count;
                // Total height is count pitches less one trailing header[2] gap; for example, 3
                // lines at pitch 12 with header[2] of 2 give 34.
                int totalHeight = count * getLineHeight() - ((TextLayout) this.style.layout).header[2];
                setSize(maxWidth, (short)totalHeight);
            }
        }
    }

    /**
     * Makes room for at least three ints per line up to n lines, never less than the current
     * capacity, and sets size to that count so slots can be written by index.
     */
    private static void ensureCapacity(IntArrayList list, int n) {
        int needed = n * 3;
        int cur = list.capacity();
        if (cur <= needed) cur = needed;
        list.ensureCapacity(cur);
        list.size = cur;
    }

    /**
     * A line record is items[3i] start, items[3i+1] end and items[3i+2] width.
     */
    private static int getLineStart(IntArrayList list, int i) {
        return list.items[i * 3];
    }

    private static void setLineStart(IntArrayList list, int i, int v) {
        list.items[i * 3] = v;
    }

    private static void setLineEnd(IntArrayList list, int i, int v) {
        list.items[i * 3 + 1] = v;
    }

}
