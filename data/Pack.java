import java.awt.*;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import java.util.zip.*;

/**
 * Writes src/main/resources/gamelib.0 (the game's archive), /hdr, /t_cs, /t_ru, /charmap, /moregames and the /mgi*.png icons. Run from the project root:
 * java data/Pack.java. See data/README.md for the formats.
 */
public class Pack {
  // ---------------------------------------------------------------- object model (one class per record type)
  /** A typed object of a record: its type code and its payload writer. */
  static abstract class O { final int type; O(int t) { type = t; } abstract void w(Rec r); }
  static class Str extends O { final String s; Str(String s) { super(35); this.s = s; }
    /**
     * The length counts the terminating 0. Each char is a packed short, so chars from 64 up,
     * letters among them, take two bytes: "OK" is 3, 79, 75, 0 in six bytes.
     */
    void w(Rec r) { r.p(s.length() + 1); for (char c : s.toCharArray()) r.p(c); r.p(0); } }
  static class I32 extends O { final int v; I32(int v) { super(5); this.v = v; } void w(Rec r) { r.i(v); } }
  static class Ints extends O { final int[] v; Ints(int... v) { super(93); this.v = v; }
    void w(Rec r) { r.i(v.length); for (int x : v) r.i(x); } }
  static class Raw extends O { final byte[] b; Raw(byte[] b) { super(41); this.b = b; } void w(Rec r) { r.i(b.length); r.b(b); } }
  /** short[] as type 52 (n frames of 8) or 89 (n values). */
  static class Shorts extends O { final short[] a; Shorts(int t, short[] a) { super(t); this.a = a; }
    /**
     * Type 52 writes the number of 8-value rows (a 3-frame table writes 3, then 24 values); type
     * 89 writes the number of values. Every value is a packed short.
     */
    void w(Rec r) { r.p(type == 52 ? a.length / 8 : a.length); for (short x : a) r.p(x); } }
  /** Image (type 91) in the stripped-PNG form that AnimatedImage rebuilds. */
  static class Img extends O { final int w, h; final int[] px;
    Img(int w, int h, int[] px) { super(91); this.w = w; this.h = h; this.px = px; }
    /**
     * The int after the leading zeros counts the IHDR part (13 bytes plus CRC = 17), the 4-byte
     * IDAT length and the IDAT part. The three zero fields written right after it are not in that
     * count.
     */
    void w(Rec r) { r.b(0); r.i(0); byte[][] c = png(w, h, px); r.i(17 + 4 + c[1].length); r.p(0); r.p(0); r.b(0);
      // The IDAT length is the deflated data alone, 4 less than the part that carries its CRC. The
      // closing packed 1 is the same code put writes for null.
      r.b(c[0]); r.i(c[1].length - 4); r.b(c[1]); r.p(1); } }
  static final Map<short[], Shorts> SHARED = new IdentityHashMap<>();
  static class Sheet extends O { final Img img; final short[] fr; Sheet(Img i, short... f) { super(37); img = i; fr = f; }
    /**
     * The frame table is written untyped and shared by array identity. Sheets cut with the same
     * short[] (box, bricks, the map sheets) write it once in each record and refer back to it
     * after that. The image is written typed.
     */
    void w(Rec r) { r.put(SHARED.computeIfAbsent(fr, a -> new Shorts(52, a)), false); r.put(img, true); } }
  static class Layout extends O { final short[] tab; final byte[] hdr; Layout(short[] t, byte[] h) { super(51); tab = t; hdr = h; }
    void w(Rec r) { r.put(new Shorts(52, tab), false); r.i(0); r.b(hdr); } }
  static class Style extends O { final Layout l; final Sheet s; Style(Layout l, Sheet s) { super(36); this.l = l; this.s = s; }
    void w(Rec r) { r.put(l, true); r.put(s, true); } }
  static class Snd extends O { Snd() { super(83); } void w(Rec r) { byte[] b = wav(); r.i(0); r.i(b.length); r.b(b); } }
  /** Timeline group (85) of animation tracks. */
  static class Grp extends O { final Object[] kids; Grp(Object... k) { super(85); kids = k; }
    void w(Rec r) { r.i(0); r.b(1); r.i(65536); r.i(kids.length); for (Object k : kids) r.put(k, true); } }
  /** Animation track (88) on track id 99 that no widget uses: a transition that leaves the node as it is. */
  static class Trk extends O { int slot = 99; Shorts keys = new Shorts(89, new short[]{1, 2, 2, 0, 0, 0, 0, -1, 0, 0, 0}); Trk() { super(88); }
    /** A position track (slot 0, absolute) along a path of n keys that the code writes. */
    Trk(Shorts k) { this(); slot = 0; keys = k; }
    void w(Rec r) { r.put(null, true); r.i(slot); r.b(1); r.put(keys, false); } }
  /**
   * Key table as this file lays it out: n, seven header values, then n times, then n x, y pairs,
   * for 8 + 3n values in all.
   */
  static Shorts path(int n) { short[] a = new short[8 + 3 * n]; a[0] = (short) n; a[1] = 2; a[2] = 2; a[5] = 1; a[7] = -1; return new Shorts(89, a); }
  /** Widget base (Element part): x, y, width, height, shown. */
  static abstract class El extends O { int x, y, wd, ht; boolean shown = true;
    El(int t, int x, int y, int w, int h) { super(t); this.x = x; this.y = y; wd = w; ht = h; }
    void el(Rec r) { r.p(x); r.p(y); r.p(wd); r.p(ht); r.b(shown ? 1 : 0); } }
  /** SceneNode (68): clip = children clipped to the node. */
  static class Node extends El { final List<Object> kids = new ArrayList<>(); boolean clip;
    Node(int x, int y, int w, int h, Object... k) { this(68, x, y, w, h, k); }
    Node(int t, int x, int y, int w, int h, Object... k) { super(t, x, y, w, h); kids.addAll(Arrays.asList(k)); }
    Node add(Object... k) { kids.addAll(Arrays.asList(k)); return this; }
    Node clip() { clip = true; return this; }
    /**
     * Children are written typed after the node's own fields. Any child that also sits in a
     * top-level slot is therefore a back-reference in that slot. The -1 byte comes out as 255.
     */
    void w(Rec r) { el(r); r.p(0); r.p(0); r.b(clip ? 1 : 0); r.b(-1); r.p(kids.size()); for (Object k : kids) r.put(k, true); } }
  /** DrawableTile (53): flags 1/2 repeat the image across/down the node. */
  static class Tile extends El { final Img img; int flags;
    Tile(int x, int y, Img i) { this(53, x, y, i); }
    /**
     * A null image gives a 0 x 0 tile.
     */
    Tile(int t, int x, int y, Img i) { super(t, x, y, i == null ? 0 : i.w, i == null ? 0 : i.h); img = i; }
    void w(Rec r) { el(r); r.put(img, true); r.b(flags); r.b(255); } }
  /** FrameSprite (90): a frame of a sprite sheet. */
  static class FSpr extends Tile { final Sheet sh; int frame;
    /**
     * A frame sprite has no image of its own (written as 1). Its size comes from frame f's box,
     * columns 6 and 7 of the row.
     */
    FSpr(int x, int y, Sheet s, int f) { super(90, x, y, null); sh = s; frame = f; wd = s.fr[8 * f + 6]; ht = s.fr[8 * f + 7]; }
    void w(Rec r) { super.w(r); r.put(sh, true); r.i(frame); } }
  /** WrappedTextView (71): align 0 left, 1 centre, 2 right. */
  static class Txt extends El { final Object text; final Object style; final int align; boolean wrap;
    /**
     * A String becomes a new Str each time, so equal texts are not shared.
     */
    Txt(int x, int y, int w, int h, Object text, Object style, int align) { super(71, x, y, w, h); this.text = text instanceof String ? new Str((String) text) : text; this.style = style; this.align = align; }
    Txt wrap() { wrap = true; return this; }
    void w(Rec r) { el(r); r.put(text, false); r.put(style, false); r.b(align); r.p(255); r.b(wrap ? 1 : 0); } }
  /** ToggleWidget (97): a button; kind = ToggleWidget.priority, cmd = its command id. */
  static class Tog extends Node { Object target; boolean vis = true; int kind, cmd;
    Tog(int x, int y, int w, int h, int kind, int cmd, Object... k) { super(97, x, y, w, h, k); this.kind = kind; this.cmd = cmd; }
    void w(Rec r) { super.w(r); r.put(target, true); r.b(vis ? 1 : 0); r.b(kind); r.p(cmd); } }
  /** ItemListWidget (98) and CarouselMenu (96): a list of items inside its container node. */
  static class Lst extends Node { Object up, down; Node box; boolean vert = true, centre; int spacing; Object[] items; int sel = -1, flags = 1;
    Lst(int t, int x, int y, int w, int h) { super(t, x, y, w, h, new Object[0]); }
    /**
     * super.w writes the children first. In the lists built here, the arrows, the item box and the
     * items are all children, so they are back-references by the time up, down, box and items are
     * put.
     */
    void w(Rec r) { super.w(r); r.put(up, true); r.put(down, true); r.put(box, true); r.b(vert ? 1 : 0); r.b(centre ? 1 : 0);
      r.i(items.length); r.i(items.length + 2); r.p(spacing); for (Object o : items) r.put(o, true);
      // Only carousels (96) carry the selection and flags; an item list (98) ends after its items.
      if (type == 96) { r.i(sel); r.b(flags); } } }

  // ---------------------------------------------------------------- record writer
  static final Map<Integer, Rec> RECS = new TreeMap<>();
  /** Where each top-level object lives: record and index (for references from the records that load it). */
  static final Map<Object, int[]> HOME = new IdentityHashMap<>();

  /** One record: its top-level objects and the records it loads first (ImageCache.getChildren, in that order). */
  static class Rec {
    final int id; final int[] kids; final List<Object> objs = new ArrayList<>();
    ByteArrayOutputStream out; Map<Object, Integer> local; int count;
    Rec(int id, int... kids) { this.id = id; this.kids = kids; RECS.put(id, this); }
    /**
     * Pads the slot list with nulls (written as 1) up to i. The first record an object is set in
     * stays its home. Setting it in a second record, or replacing a slot, leaves HOME pointing at
     * that first place.
     */
    Rec set(int i, Object o) { while (objs.size() <= i) objs.add(null); objs.set(i, o); HOME.putIfAbsent(o, new int[]{id, i}); return this; }
    Rec add(Object... os) { for (Object o : os) set(objs.size(), o); return this; }
    void b(int v) { out.write(v); }
    void b(byte[] v) { out.write(v, 0, v.length); }
    /**
     * Big-endian, high byte first; write keeps the low 8 bits of each shift.
     */
    void i(int v) { b(v >>> 24); b(v >>> 16); b(v >>> 8); b(v); }
    /** Packed short (ObjectGraphReader.readPackedShort). */
    void p(int v) {
      // For -64..63 this writes one byte: the value shifted left with low bit 0. So 5 becomes 10,
      // and -1 becomes 0xFE because write keeps the low 8 bits. Larger values are split into 7-bit
      // groups, low group first, with low bit 1 while more groups follow: 200 gives 145, 2. Three
      // bytes cover -2^20..2^20-1, so every short and char fits.
      if (v >= -64 && v < 64) b(v << 1);
      else if (v >= -8192 && v < 8192) { b((v & 127) << 1 | 1); b((v >> 7) << 1); }
      else { b((v & 127) << 1 | 1); b(((v >> 7) & 127) << 1 | 1); b((v >> 14) << 1); }
    }
    /** An object: null, a reference to one read before (here or in a loaded record), or a new one. */
    void put(Object o, boolean typed) {
      if (o == null) { p(1); return; }
      Integer l = local.get(o);
      // A back-reference within this record. Code 0 marks a new object and 1 a null, so numbers
      // start at 2. Next come all slots of the loaded records, then this record's objects in the
      // order they were written (not their slot numbers).
      if (l != null) { p(2 + base() + l); return; }
      int[] h = HOME.get(o);
      // An object whose home is this record but that has not been written yet is written in full
      // here, even if it belongs to a later top-level slot. That slot then comes out as a
      // back-reference.
      if (h != null && h[0] != id) { int at = 0;
        // Only records listed directly in kids are searched, in their order, and each one takes as
        // many numbers as it has slots, nulls included. The object's number there is its slot in
        // its home record. Example: MENU is slot 3 of record 103, so a page whose kids start with
        // 103 writes it as 2 + 0 + 3 = 5. A record reached only through a kid's own kids cannot be
        // referenced. The match is on the home record's id, so listing a twin id (11 for 10, 104
        // for 103) counts the twin's slots but never finds its objects.
        for (int k : kids) { if (k == h[0]) { p(2 + at + h[1]); return; } at += RECS.get(k).objs.size(); }
        throw new IllegalStateException("record " + id + " cannot reach object " + h[1] + " of record " + h[0]); }
      // A new object takes its local number before its payload is written. Objects nested inside
      // it are therefore numbered after it, in pre-order, and a reference back to it from inside
      // resolves. Typed puts add the one-byte type code after the 0 marker; untyped puts (frame
      // tables, key tables, texts, styles) write no type byte.
      O ob = (O) o; p(0); if (typed) b(ob.type); local.put(o, count++); ob.w(this);
    }
    /**
     * Sums the slot counts of every record this one loads. The sum is taken when the bytes are
     * written, so slots added to a loaded record later in main still shift this record's numbers
     * consistently. A kid id with no record makes RECS.get return null and this throws.
     */
    int base() { int s = 0; for (int k : kids) s += RECS.get(k).objs.size(); return s; }
    byte[] bytes() {
      ByteArrayOutputStream body = out = new ByteArrayOutputStream(); local = new IdentityHashMap<>(); count = 0;
      for (Object o : objs) put(o, true);
      // Record header: a zero byte, a zero int, the number of top-level slots, then the number of
      // objects actually written, nested ones included. The body goes into its own stream first
      // because count is only known after it is written.
      out = new ByteArrayOutputStream(); b(0); i(0); i(objs.size()); i(count); b(body.toByteArray());
      return out.toByteArray();
    }
  }

  // ---------------------------------------------------------------- images, fonts, sounds
  static byte[] chunk(String n, byte[] d) throws IOException {
    // Builds a PNG chunk without its length field. Type and data are CRC'd together, as PNG
    // requires, then the 4 type bytes are dropped, leaving the data followed by the big-endian
    // CRC.
    ByteArrayOutputStream o = new ByteArrayOutputStream(); o.write(n.getBytes("ISO-8859-1")); o.write(d);
    CRC32 c = new CRC32(); c.update(o.toByteArray()); byte[] t = o.toByteArray();
    ByteArrayOutputStream r = new ByteArrayOutputStream(); r.write(t, 4, t.length - 4); long v = c.getValue();
    r.write((int) (v >> 24)); r.write((int) (v >> 16)); r.write((int) (v >> 8)); r.write((int) v); return r.toByteArray();
  }
  /** RGBA PNG chunks: [IHDR body+CRC, IDAT body+CRC]. */
  static byte[][] png(int w, int h, int[] px) {
    try {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      // Each scanline starts with filter byte 0 (none), so the raw data is h rows of 1 + 4w bytes:
      // 6 x 10 gives 250 bytes.
      for (int y = 0; y < h; y++) { raw.write(0);
        // A one-entry pixel array paints every pixel with that colour; this is how flat() images
        // are stored.
        for (int x = 0; x < w; x++) { int c = px.length == 1 ? px[0] : px[y * w + x];
          // Reorders ARGB into PNG's R, G, B, A; write keeps only the low 8 bits of each shift.
          raw.write(c >> 16); raw.write(c >> 8); raw.write(c); raw.write(c >>> 24); } }
      // DeflaterOutputStream adds the zlib header and checksum that IDAT data needs; level 9 is
      // the strongest compression.
      ByteArrayOutputStream z = new ByteArrayOutputStream(); DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9));
      d.write(raw.toByteArray()); d.close();
      // IHDR body: big-endian width and height, 8 bits a channel, colour type 6 (RGBA), then
      // default compression and filter and no interlace.
      byte[] ih = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0};
      return new byte[][]{chunk("IHDR", ih), chunk("IDAT", z.toByteArray())};
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }
  /** A placeholder image: w x h of one ARGB colour (0 = transparent). */
  static Img flat(int w, int h, int argb) { return new Img(w, h, new int[]{argb}); }
  static final Img NONE = flat(1, 1, 0);
  /** Frame table row: source x, y, w, h, draw offset x, y, frame box w, h. */
  static short[] frames(int... v) { short[] s = new short[v.length]; for (int i = 0; i < v.length; i++) s[i] = (short) v[i]; return s; }
  /** A sheet of n blank frames of w x h (placeholder art: one transparent image). */
  static Sheet blanks(int n, int w, int h) { int[] f = new int[8 * n]; for (int i = 0; i < n; i++) { f[8 * i + 2] = f[8 * i + 6] = w; f[8 * i + 3] = f[8 * i + 7] = h; }
    return new Sheet(flat(w, h, 0), frames(f)); }
  /** A nine-part frame sheet (ImageWidget) cut from one flat 64x64 square: corners 4 px, middle 56 px. */
  static Sheet box(int argb) { int[] c = {0, 4, 60}, s = {4, 56, 4}; int[] f = new int[72]; int[] order = {0, 1, 2, 3, 5, 6, 7, 8, 4};
    // Frames 0..7 are the border cells in reading order, skipping the middle; frame 8 is the
    // middle. For example, cell 5 (the right edge) becomes frame 4, with source 60, 4 and size 4 x
    // 56.
    for (int k = 0; k < 9; k++) { int cell = order[k], cx = cell % 3, cy = cell / 3;
      int[] row = {c[cx], c[cy], s[cx], s[cy], 0, 0, s[cx], s[cy]}; System.arraycopy(row, 0, f, 8 * k, 8); }
    // Every nine-part sheet shares one frame table (BOX, built on the first call), and the
    // colourless ones share CLEAR. A record holding many boxes therefore writes the table and the
    // clear image once. box(0) reads CLEAR, so it must not run from a static initializer placed
    // before CLEAR.
    return new Sheet(argb == 0 ? CLEAR : flat(64, 64, argb), BOX == null ? BOX = frames(f) : BOX); }
  static short[] BOX;

  /**
   * The 95 printable ASCII characters, then © and °: 97 glyphs per font.
   */
  static final String CHARS; static { StringBuilder b = new StringBuilder(); for (char c = 32; c < 127; c++) b.append(c); CHARS = b + "\u00a9\u00b0"; }
  /** A font drawn from DejaVu Sans: its glyph table (TextLayout) and one atlas per colour. */
  static class Font { Layout layout; Img[] atlas; short[] tab;
    Font(String file, float size, int lineH, int... colours) {
      java.awt.Font f;
      // The fonts are read from this absolute path; if they are missing, the run stops with the
      // message below.
      try { f = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/" + file)).deriveFont(size); }
      catch (Exception e) { throw new RuntimeException("DejaVu fonts (Debian package fonts-dejavu-core) are needed", e); }
      FontRenderContext frc = new FontRenderContext(null, true, true);
      int n = CHARS.length(), asc = Math.round(f.getLineMetrics("Ag", frc).getAscent()), x = 0, y = 0, W = 256;
      tab = new short[8 * n]; int[] adv = new int[n];
      // The advance is the glyph's bounds width rounded up. Each atlas cell is one pixel wider, so
      // neighbouring glyphs keep a gap.
      for (int i = 0; i < n; i++) { adv[i] = (int) Math.ceil(f.getStringBounds(CHARS.substring(i, i + 1), frc).getWidth()); }
      int[] cx = new int[n], cy = new int[n];
      // Cells fill 256-wide rows left to right and wrap when the next cell would cross the edge;
      // each row is lineH high.
      for (int i = 0; i < n; i++) { int cw = adv[i] + 1; if (x + cw > W) { x = 0; y += lineH; } cx[i] = x; cy[i] = y; x += cw; }
      // The atlas ends one line below the top of the last row.
      int H = y + lineH; atlas = new Img[colours.length];
      for (int c = 0; c < colours.length; c++) {
        BufferedImage im = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB); Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(f); g.setColor(new Color(colours[c], true));
        // The clip keeps each glyph inside its cell so overhangs do not spill into the next one.
        // Adding asc puts the baseline one ascent below the cell top.
        for (int i = 0; i < n; i++) { g.setClip(cx[i], cy[i], adv[i] + 1, lineH); g.drawString(CHARS.substring(i, i + 1), cx[i], cy[i] + asc); }
        atlas[c] = new Img(W, H, im.getRGB(0, 0, W, H, null, 0, W));
      }
      Integer[] ord = new Integer[n]; for (int i = 0; i < n; i++) ord[i] = i;
      // Rows are sorted by character code. CHARS is already ascending (32..126, then 0xA9, 0xB0),
      // so the sort only matters if CHARS changes.
      Arrays.sort(ord, Comparator.comparingInt(CHARS::charAt));
      for (int k = 0; k < n; k++) { int i = ord[k];
        // Each row holds cell x, y, width adv + 1, height lineH, no draw offset, advance adv, and
        // the character code in the last column.
        short[] row = frames(cx[i], cy[i], adv[i] + 1, lineH, 0, 0, adv[i], CHARS.charAt(i)); System.arraycopy(row, 0, tab, 8 * k, 8); }
      byte[] hdr = new byte[17]; hdr[0] = 1; hdr[1] = (byte) lineH; hdr[2] = 1;
      layout = new Layout(tab, hdr);
    }
  }
  /** A silent WAV clip: 8 kHz, 8 bit, 0.05 s. */
  static byte[] wav() { int n = 400; ByteArrayOutputStream o = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(o);
    // DataOutputStream writes big-endian, and reverseBytes turns each field into the little-endian
    // form WAV uses. The RIFF size, 36 + data, counts everything after its own 8 bytes.
    try { d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + n)); d.writeBytes("WAVEfmt "); d.writeInt(Integer.reverseBytes(16));
      // PCM (format 1), one channel, 8000 samples a second. The byte rate of 8000 and the block
      // align of 1 follow from one 8-bit channel.
      d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 1)); d.writeInt(Integer.reverseBytes(8000));
      d.writeInt(Integer.reverseBytes(8000)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 8));
      // 400 samples of 128, the midpoint of unsigned 8-bit audio: 400 / 8000 = 0.05 s. Writes to a
      // ByteArrayOutputStream throw no IOException.
      d.writeBytes("data"); d.writeInt(Integer.reverseBytes(n)); for (int i = 0; i < n; i++) d.write(128); } catch (IOException e) { }
    return o.toByteArray(); }

  // ---------------------------------------------------------------- archive
  static void writeArchive(File f, int n) throws IOException {
    ByteArrayOutputStream all = new ByteArrayOutputStream(); List<byte[]> recs = new ArrayList<>();
    // Every id below n gets a slot. Ids with no record are written as an empty record of 9 bytes:
    // a zero byte, a zero int, zero slots, zero objects. Ids n and above are never written.
    Rec empty = new Rec(-1); for (int k = 0; k < n; k++) RECS.putIfAbsent(k, null);
    for (int k = 0; k < n; k++) recs.add(RECS.get(k) == null ? empty.bytes() : RECS.get(k).bytes());
    // The header's size depends on how many bytes the packed record count takes. For 105, p writes
    // two bytes (211, 0), so head = 8 + 2 + 4 × 105 = 430 and the first record starts at byte 430.
    // hd exists only to reuse p.
    Rec hd = new Rec(-2); hd.out = new ByteArrayOutputStream(); hd.p(n); int head = 8 + hd.out.size() + 4 * n, at = head;
    int total = head; for (byte[] r : recs) total += r.length;
    // total is the length of the whole file; the offsets that follow are absolute from its first
    // byte.
    DataOutputStream d = new DataOutputStream(all); d.writeInt(0); d.writeInt(total); d.write(hd.out.toByteArray());
    for (byte[] r : recs) { d.writeInt(at); at += r.length; }
    for (byte[] r : recs) d.write(r);
    try (FileOutputStream o = new FileOutputStream(f)) { o.write(all.toByteArray()); }
    System.out.println(f + ": " + total + " bytes, " + n + " records");
  }

  // ---------------------------------------------------------------- shared records: fonts, chrome, transitions
  static final int W = 240, H = 320, WHITE = 0xffffffff, YELLOW = 0xffffd84a, GREY = 0xffc8d0d8;
  static final Font FM = new Font("DejaVuSans.ttf", 12f, 15, WHITE, YELLOW), FT = new Font("DejaVuSans-Bold.ttf", 13f, 16, WHITE),
    FS = new Font("DejaVuSans.ttf", 11f, 13, GREY);
  /** Text styles (record 103/104): 1 highlighted item, 3 item, 5 title, 6 small text. */
  static Style HI, MENU, TITLE, SMALL;
  static final Img BG = flat(W, H, 0xff1b2838), ARROW = flat(6, 10, YELLOW);
  static Sheet panel() { return box(0xff2c4660); }
  static Sheet clear() { return box(0); }
  static final Img CLEAR = flat(64, 64, 0);

  static void common() {
    // HI draws from FM's second atlas (yellow); the other three use the white or grey atlas.
    Sheet[] at = {new Sheet(FM.atlas[1]), new Sheet(FM.atlas[0]), new Sheet(FT.atlas[0]), new Sheet(FS.atlas[0])};
    // Record 11 is the same object as 10, so both ids write identical bytes. Its id stays 10, and
    // cross-record references match on that id.
    Rec a = new Rec(10).add((Object[]) at); RECS.put(11, a);                         // glyph atlases (cs, ru)
    HI = new Style(FM.layout, at[0]); MENU = new Style(FM.layout, at[1]); TITLE = new Style(FT.layout, at[2]); SMALL = new Style(FS.layout, at[3]);
    // Record 104 is the same record. The order here fixes the slot numbers: 1 HI, 3 MENU, 5 TITLE,
    // 6 SMALL. The styles' sheets are slots 0..3 of record 10, which is why 103 loads 10.
    Rec f = new Rec(103, 10).add(FM.layout, HI, FS.layout, MENU, FT.layout, TITLE, SMALL); RECS.put(104, f);
    new Rec(1).add(new Tile(0, 0, flat(6, 10, 0)), new Tile(0, 0, flat(6, 10, 0)), box(0xff3d6488)); // ChoicePanel: arrows, the highlight of a row of kind -3/-4
    new Rec(5).add(new Snd(), new Snd());                                               // menu sounds
    new Rec(46).add(new Trk(), new Trk(), new Trk(), new Trk());                        // page transitions (GameScene2)
    new Rec(51);
    new Rec(4).add(new Tile(212, 4, flat(24, 24, 0xffe8c020)));                          // busy tile (GameAccess)
    // title panel (GameScene): 0 title bar, 1 panel, 2 panel height by scene type
    new Rec(32, 103).add(box(0xff3d6488), panel(), new Ints(196, 196, 196, 196, 200, 222, 222, 222, 200, 200, 196, 196, 200, 278, 200, 220, 220));
    Object[] a3 = new Object[45]; a3[4] = panel(); a3[5] = grp(1); a3[6] = new I32(150); a3[7] = grp(1); a3[8] = new I32(150);
    for (int k = 14; k <= 21; k++) a3[k] = clear(); a3[43] = box(0xff4a8a4a); a3[44] = clear();
    new Rec(3, 51).add(a3);
    Object[] a2 = new Object[52]; a2[46] = grp(1); a2[47] = new I32(150); a2[48] = grp(8); a2[49] = new I32(150); a2[50] = grp(1); a2[51] = new I32(150);
    new Rec(2, 32, 3).add(a2);
    new Rec(77);
  }
  static Grp grp(int n) { Object[] t = new Object[n]; for (int i = 0; i < n; i++) t[i] = new Trk(); return new Grp(t); }

  // ---------------------------------------------------------------- widget builders
  /** A soft key (its label is child 1, as the pages read it). */
  static Tog key(int x, String label, int cmd, int align) { return new Tog(x, 0, 80, 26, 0, cmd, new Tile(0, 0, NONE), new Txt(4, 5, 72, 16, label, MENU, align)); }
  /** A menu item: a button (kind -1) with a centred label. */
  static Tog item(int w, int h, String label, int cmd) { return new Tog(0, 0, w, h, w > 150 ? -1 : -2, cmd, new Txt(0, (h - 15) / 2, w, 15, label, MENU, 1)); }
  /** A list's scroll arrow (kind -8: its icon shows frame 2, nothing, while the arrow is hidden). */
  static Tog arrow(int x, int y) { Tog t = new Tog(x, y, 6, 10, -8, 0, new FSpr(0, 0, new Sheet(ARROW, frames(0, 0, 6, 10, 0, 0, 6, 10, 0, 0, 6, 10, 0, 0, 6, 10, 0, 0, 0, 0, 0, 0, 6, 10)), 2)); t.vis = false; return t; }
  /** A carousel (96) of items: vertical items stacked h apart, or horizontal (one shown at a time between arrows). */
  static Lst carousel(int x, int y, int w, int h, boolean vert, Tog... items) {
    // In a horizontal carousel the box is one item wide and centred, and the items sit side by
    // side in it, so the clip shows one at a time. Example: with a 160-wide list and 80-wide
    // items, the box sits at x 40 and the second item at x 80, outside the clip.
    Lst l = new Lst(96, x, y, w, h); int iw = vert ? w : items[0].wd, ih = items[0].ht;
    l.box = new Node(vert ? 0 : (w - iw) / 2, 0, iw, vert ? h : ih).clip();
    for (int k = 0; k < items.length; k++) { items[k].x = vert ? 0 : k * iw; items[k].y = vert ? k * ih : 0; l.box.add(items[k]); }
    // a is the top (vertical) or left arrow and b the bottom or right one; both branches put b at
    // x w - 6.
    Tog a = arrow(vert ? w - 6 : 0, vert ? 0 : (ih - 10) / 2), b = arrow(vert ? w - 6 : w - 6, vert ? h - 10 : (ih - 10) / 2);
    b.vis = true; ((FSpr) b.kids.get(0)).frame = 0;                                     // as CarouselMenu.readState leaves them
    // up is b and down is a. The box is child 0 and the arrows' node child 1, the reverse of
    // textList.
    l.add(l.box, new Node(0, 0, w, h, a, b)); l.up = b; l.down = a; l.vert = vert; l.items = items; return l;
  }
  /**
   * Arguments alternate label and command; a trailing label with no command is dropped.
   */
  static Tog[] items(int w, int h, Object... lc) { Tog[] t = new Tog[lc.length / 2]; for (int k = 0; k < t.length; k++) t[k] = item(w, h, (String) lc[2 * k], (Integer) lc[2 * k + 1]); return t; }
  /** A scrolling text list (98): header node with two arrows, text panel, item 0 the text (ScaledBounds.layoutSingle). */
  static Lst textList(int x, int y, int w, int h, String text, Style st) {
    Lst l = new Lst(98, x, y, w, h); Tog a = arrow(w - 6, 0), b = arrow(w - 6, h - 10);
    // The text view is 8 narrower than the list, leaving room for the 6-wide arrows.
    Txt t = new Txt(0, 0, w - 8, h, text, st, 0).wrap(); l.box = new Node(0, 0, w - 8, h, t).clip();
    l.add(new Node(0, 0, w, h, a, b), l.box); l.up = b; l.down = a; l.items = new Object[]{t}; return l;
  }

  /**
   * A page record: object 0 the root (child 0: background, top row, body row, soft-key row, spare node, frame sprite),
   * 1/2 the left/right soft keys, 3 the title, 5 the layout node (the title panel goes there; content is drawn above it).
   */
  static class Page {
    final Rec rec; final Node content = new Node(0, 0, W, 290), layout = new Node(0, 0, W, 290); final Tog left, right;
    Page(int id, int[] kids, String title, String l, int lc, String r, int rc) {
      rec = new Rec(id, kids); left = key(0, l, lc, 0); right = key(160, r, rc, 2);
      Node top = new Node(0, 0, W, 80, new Txt(0, 36, W, 16, "SimCity Deluxe", TITLE, 1));
      // The soft-key row starts at 292 and is 28 high, ending at the 320-pixel screen bottom.
      Node frame = new Node(0, 0, W, H, new Tile(0, 0, BG), top, new Node(0, 0, W, 290, layout, content), new Node(0, 292, W, 28, left, right),
        new Node(0, 0, 0, 0), new FSpr(0, 0, blanks(1, 1, 1), 0));
      // Slot 0 writes the whole tree, so the keys and the layout node at 1, 2 and 5 come out as
      // back-references. Slot 4 stays null (written as 1) unless the page sets it.
      rec.set(0, new Node(0, 0, W, H, frame)).set(1, left).set(2, right).set(3, new Str(title)).set(5, layout);
    }
    Page set(int i, Object o) { rec.set(i, o); return this; }
    Page show(Object... o) { content.add(o); return this; }
  }
  static final int[] MENUKIDS = {103, 79, 81, 2}, BOXKIDS = {103, 79, 81, 2, 77};
  /** Top of the content under the title panel (GameScene at y 87, title bar 21 high). */
  static final int TOP = 122;

  static void startPages() {
    // 30 splash (kind 2): shown 3 s
    new Page(30, MENUKIDS, "", "", 0, "", 0).show(new Txt(0, 130, W, 16, "Build the city of your dreams", MENU, 1),
      new Txt(0, 270, W, 13, "Data made for this build", SMALL, 1));
    // 41 sound question (kind 8): 4 carousel On/Off, 11 right key label, 12 question, 13 title, 14 question text list
    Lst snd = carousel(40, 210, 160, 22, false, items(80, 22, "Yes", -60, "No", -61));
    Lst q41 = textList(20, TOP, 200, 80, "", SMALL);
    new Page(41, new int[]{103, 77, 32, 3}, "Sound", "Select", 0, "", 0).show(q41, snd)
      .set(4, snd).set(11, new Str("Exit")).set(12, new Str("Do you want to play with sound?")).set(13, new Str("Sound")).set(14, q41);
    // 35 version / about (kind 14): 4 text list, 7 text before the version number, 8 after it
    Lst t35 = textList(20, TOP, 200, 150, "", SMALL);
    new Page(35, MENUKIDS, "Version", "OK", -87, "Back", -73).show(t35).set(4, t35)
      .set(7, new Str("SimCity Deluxe for MIDP 2.0 phones.\nVersion ")).set(8, new Str("\n\nThis build runs on data written for it: placeholder art, "
        + "fonts drawn from DejaVu Sans, silent sounds."));
    // 34 help (kind 15): 4 text list, 7 the text
    Lst t34 = textList(20, TOP, 200, 150, "", SMALL);
    new Page(34, MENUKIDS, "About", "", 0, "Back", -73).show(t34).set(4, t34).set(7, new Str(HELP));
    // 29 main menu (kind 13)
    Lst mm = carousel(20, 96, 200, 176, true, items(200, 22, "New city", 17, "Scenarios", 18, "Continue", -81, "Options", -21,
      "Awards", 23, "About", -19, "More games", -27, "Exit", -23));
    new Page(29, MENUKIDS, "Main menu", "Select", 0, "Exit", -23).show(mm).set(4, mm);
    // 31 language (kind 9 at start, 19 from the options): items carry the ShortTable language ids
    Lst lang = carousel(20, 120, 200, 44, true, items(200, 22, "Czech", 7, "Russian", 31));
    new Page(31, new int[]{103, 2}, "Language", "Select", 0, "Back", -73).show(lang).set(4, lang);
    // 47 pause notice (kind 25): child 0 background, child 1 band with the text; 5 the text
    Page p47 = new Page(47, MENUKIDS, "", "", 0, "Resume", -89);
    // Replaces the page's root, moving the right key into the new tree. The left key is then
    // written on its own in slot 1.
    p47.rec.set(0, new Node(0, 0, W, H, new Tile(0, 0, flat(W, H, 0xc0000000)), new Node(2, 140, 236, 40, new Txt(0, 12, 236, 16, "", MENU, 1)), p47.right));
    p47.rec.set(5, new Str("Game paused"));
  }
  static final String HELP = "Build a city, keep its people happy and win the scenarios.\n\nZone land for homes (R), shops (C) and factories (I), link it with roads and give it power. "
    + "Keep taxes fair and the budget in the black, and the city grows.\n\nKeys: arrows move the cursor, OK opens the build menu, "
    + "Back opens the game menu, 0 shows the city map, 1-3 switch the info bar, * shows the news.";

  static void boxPages() {
    // 38 confirm box: 4 carousel with 8 yes / 9 no (commands set by the page), 6 question list, questions at 10..24, each one's title after it
    Tog yes = item(80, 22, "Yes", 0), no = item(80, 22, "No", 0);
    Lst yn = carousel(40, 220, 160, 22, false, yes, no), q = textList(20, TOP, 200, 80, "", SMALL);
    Page p = new Page(38, BOXKIDS, "Please confirm", "Select", 0, "Back", -73).show(q, yn).set(4, yn).set(6, q).set(7, new Node(0, 0, 0, 0)).set(8, yes).set(9, no);
    String[] ask = {"Exit the game?", "Exit", "Start a new game? The game you saved will be lost.", "New game", "Reset all progress? Your saved city, scores and awards will be deleted.",
      "Reset progress", "Show tips while you build your new city?", "Tips", "Show tips while you play the scenarios?", "Tips", "", "", "", "",
      "Open the web browser? The game will close.", "Web browser"};
    for (int k = 0; k < ask.length; k++) p.set(10 + k, new Str(ask[k]));
    // 37 message box: 4 text list, 6 title view (not shown: the title bar shows 9), 9 title, 11 / 14 messages, 16 right key label, 19 left key label
    Lst m = textList(20, TOP, 200, 120, "", SMALL); Txt head = new Txt(0, TOP - 2, W, 16, "", MENU, 1);
    new Page(37, BOXKIDS, "Notice", "", 0, "Back", -73).show(m).set(4, m).set(6, head).set(9, new Str("Notice"))
      .set(11, new Str("This is not available on this phone.")).set(14, new Str("The web browser could not be opened."))
      .set(16, new Str("Back")).set(19, new Str(""));
    // 36 options: 4 list of rows, 6 sound carousel (0 off, 1 on), 7 tips carousel (mode 0 ask, 1 on, 2 off)
    Lst s = carousel(110, 0, 110, 22, false, values("Off", -61, "On", -60)), t = carousel(110, 0, 110, 22, false, values("Ask", -69, "On", -70, "Off", -71));
    Lst o = carousel(10, TOP, 220, 150, true, row("Sound", s), row("Tips", t), act("Language", -8), act("Reset progress", -45));
    new Page(36, BOXKIDS, "Options", "", 0, "Back", -73).show(o).set(4, o).set(6, s).set(7, t);
  }
  /** Option values: buttons (kind 0, one style) with a centred label. */
  static Tog[] values(Object... lc) { Tog[] t = items(60, 22, lc); for (Tog v : t) v.kind = 0; return t; }
  /**
   * An options row that sends cmd on OK (kind -3: ChoicePanel's highlight bar lies under it while it has the focus, and
   * CityMenuPanel runs no command when the list scrolls onto it).
   */
  static Tog act(String label, int cmd) { return new Tog(0, 0, 220, 22, -3, cmd, new Txt(0, 3, 220, 15, label, MENU, 0)); }
  /** An options row (kind -3, as act's): the label and a carousel that takes the keys (target). */
  static Tog row(String label, Lst c) { Tog r = new Tog(0, 0, 220, 22, -3, 0, new Txt(0, 3, 110, 15, label, MENU, 0), c); r.target = c; return r; }

  // ---------------------------------------------------------------- the city: building types (record 12), road shapes (16)
  /** Building types: name, kind (tab list 4..10), size, price, upkeep, range, category, radius, [layer, effect]... */
  static final Object[][] BUILDINGS = {
    {"Coal power plant", 4, 3, 3000, 60, 3, 5, 24, 11, 200, 7, -20}, {"Gas power plant", 4, 2, 5000, 80, 3, 5, 24, 11, 300, 7, -10},
    {"Wind farm", 4, 1, 1000, 20, 2, 5, 8, 11, 60}, {"Water tower", 4, 2, 800, 15, 3, 5, 20, 12, 250},
    {"Water pump", 4, 1, 300, 10, 2, 5, 16, 12, 120},       // the tutorial builds 92 (tab 1 item 4), then 88 (tab 1 item 0)
    {"Bus stop", 5, 1, 150, 5, 2, 8, 6, 8, 20}, {"Train station", 5, 2, 500, 15, 3, 8, 10, 8, 40},
    {"Police station", 6, 2, 500, 20, 4, 0, 12, 5, 60}, {"Fire station", 6, 2, 500, 20, 4, 1, 12, 6, 60},
    {"School", 7, 2, 400, 15, 4, 2, 10, 10, 40}, {"Hospital", 7, 2, 800, 25, 4, 3, 12, 13, 60},
    {"Small park", 8, 1, 100, 2, 2, 4, 4, 8, 20}, {"Large park", 8, 2, 300, 5, 3, 4, 8, 8, 40},
    {"Stadium", 9, 3, 3000, 40, 6, 6, 16, 14, 50}, {"City hall", 10, 2, 1000, 30, 5, 7, 12, 8, 30}};
  /** Placeholder art of each service building above: its colour and its height in pixels over its footprint. */
  static final int[][] LOOKS = {{0xff5a5a5a, 26}, {0xff7a7a8e, 22}, {0xffdcdcdc, 20}, {0xff4a7ab0, 30}, {0xff3a8ad0, 8},
    {0xffd0a040, 6}, {0xff8a5a3a, 14}, {0xff2a4aa0, 16}, {0xffc03030, 16}, {0xffe08030, 14}, {0xfff0f0f0, 22},
    {0xff2a8a2a, 2}, {0xff207a20, 3}, {0xffa0a0c0, 18}, {0xffd0c080, 24}};
  /** The property rows of the building types (type t at t), as record 12 holds them. */
  static final int[][] TYPES = new int[128][];
  static int[] row(int... c) { int[] r = new int[21]; System.arraycopy(c, 0, r, 0, c.length); return r; }
  static void city() {
    Rec r = new Rec(12); int[][] t = TYPES; List<List<Integer>> kinds = new ArrayList<>();
    for (int k = 0; k < 12; k++) kinds.add(new ArrayList<>());
    int n = 1;                                            // zone buildings: kind, level 0..3, size
    // Ten {level, size} variants for each zone kind, giving types 1..30: kind 0 is 1..10, kind 1
    // is 11..20, kind 2 is 21..30.
    for (int k = 0; k < 3; k++) for (int[] ls : new int[][]{{0, 1}, {0, 2}, {0, 3}, {1, 1}, {1, 1}, {2, 1}, {2, 2}, {3, 1}, {3, 2}, {3, 3}}) {
      // Example: level 2, size 2 holds 90 × 2 × 4 = 720; level 0 lots hold nobody.
      int cap = 90 * ls[0] * ls[1] * ls[1];   // 2 capacity = 5 the people it holds: a level-l zone's l x 90 a tile
      // Industry (k 2) gets -20 in column 8; level 3 sets column 20 to 1.
      t[n] = row(k, ls[1], cap, 0, 0, cap, 0, 0, k == 2 ? -20 : 0, 0, 0, 0, 0, 0, 0, 0, 99, 2, 0, ls[0], ls[0] == 3 ? 1 : 0);
      kinds.get(k).add(n++);
    }
    for (int b = 0; b < 40; b++) {                        // service buildings 88..127 (scenario codes 6..45)
      Object[] d = BUILDINGS[b % BUILDINGS.length]; int[] v = new int[d.length - 1];
      for (int j = 1; j < d.length; j++) v[j - 1] = (Integer) d[j];
      // Columns: 0 kind, 1 size, 2 price, 3 upkeep, 5 range, 16 category, 17 radius. Kind 4 rows
      // get 0 in column 18.
      int[] x = row(v[0], v[1], v[2], v[3], 0, v[4], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, v[5], v[6], v[0] == 4 ? 0 : 1, 0, 0);   // 18: 1 = needs a road beside it (not power and water)
      // Each layer, effect pair lands in column layer + 1. The coal plant's 11, 200 sets column 12
      // to 200, and its 7, -20 sets column 8 to -20.
      for (int j = 7; j < v.length; j += 2) x[v[j] + 1] = v[j + 1];
      // Types 103..127 repeat the 15 rows but join no tab list. A row with an effect in column 12
      // or 13 (layers 11 or 12) also joins list 3.
      t[88 + b] = x; if (b < BUILDINGS.length) { kinds.get(v[0]).add(88 + b); if (x[12] > 0 || x[13] > 0) kinds.get(3).add(88 + b); }
    }
    for (int k = 0; k < 12; k++) r.add(new Ints(kinds.get(k).stream().mapToInt(Integer::intValue).toArray()));
    // Record 12 holds the tab lists in slots 0..11, types 1..127 in slots 12..138 (type t at 11 +
    // t, so 88 is slot 99), then two empty lists. A type with no row writes 21 zeros.
    for (int k = 1; k < 128; k++) r.add(new Ints(t[k] == null ? row() : t[k]));
    r.add(new Ints(), new Ints());
    // road shapes (CityModel: neighbour mask, shape code, neighbours to redo; each entry also stands for its 7 turned copies):
    // shape 0 (tile 0xA600: TileMap.applyCellState) for every mask, the one code that every turn keeps (CellSpriteGroup.mirrorFrame)
    int[] sh = new int[768]; for (int m = 0; m < 256; m++) sh[3 * m] = m;
    new Rec(16).add(new Ints(sh));
  }

  // ---------------------------------------------------------------- placeholder objects by spec (the game screen's records)
  /**
   * Puts placeholder objects into r from a spec "from[-to]:code ...": N node, F frame sprite, W text view, C carousel,
   * L text list, T button, S sheet (9 blank frames), B brick sheet (map tiles: 28x7 of a colour per frame), I integer,
   * X text, P track, G timeline group + integer (ActionBar pair), H key table, D image tile, A image, U int list, M sound.
   */
  static void spec(Rec r, String sp) {
    for (String e : sp.trim().split("\\s+")) {
      // The code letter may carry an argument: I1 gives integer 1, c2 a two-item carousel.
      String[] a = e.split(":"); String[] ft = a[0].split("-"); int f = Integer.parseInt(ft[0]), t = ft.length > 1 ? Integer.parseInt(ft[1]) : f;
      for (int k = f; k <= t; k++) {
        // Slots set before the spec keep their objects, and only empty or missing ones get
        // placeholders. Slots set after the spec replace them.
        if (k < r.objs.size() && r.objs.get(k) != null) continue;   // set before (e.g. the info bar's parts)
        // G takes two slots, the group at k and its I32 150 at k + 1. So 23-32:G gives five pairs,
        // 23/24 through 31/32.
        if (a[1].equals("G")) { r.set(k, grp(8)); r.set(++k, new I32(150)); continue; }
        r.set(k, make(a[1].charAt(0), a[1].length() > 1 ? a[1].substring(1) : ""));
      }
    }
  }
  static Object make(char c, String arg) {
    switch (c) {
      case 'N': return new Node(0, 0, W, 20);
      // Eight small labels in four rows 15 apart: left column aligned left, right column aligned
      // right.
      case 'V': { Node v = new Node(0, 0, 220, 80); for (int k = 0; k < 8; k++) v.add(new Txt(k % 2 * 110, k / 2 * 15, 110, 13, "", SMALL, k % 2 * 2)); return v; }
      case 'F': return new FSpr(0, 0, blanks(3, 16, 16), 0);
      case 'W': return new Txt(0, 0, 120, 13, arg, SMALL, 0);
      case 'C': case 'c': { int n = arg.isEmpty() ? 1 : Integer.parseInt(arg); Tog[] t = new Tog[n];
        // C stacks n 200-wide items in a list 22 × n high; c is a horizontal carousel of 80-wide
        // items, one 22-high row.
        for (int k = 0; k < n; k++) t[k] = item(c == 'C' ? 200 : 80, 22, "-", 0); return carousel(0, 0, 200, c == 'C' ? 22 * n : 22, c == 'C', t); }
      case 'L': return textList(0, 0, 200, 80, arg, SMALL);
      case 'T': return key(0, arg, 0, 0);
      case 'S': return clear();
      case 'I': return new I32(arg.isEmpty() ? 0 : Integer.parseInt(arg));
      case 'X': return new Str(arg);
      case 'P': return new Trk();
      case 'H': return new Shorts(89, new short[]{3, 2, 2, 0, 0, 1, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0});  // 3 keys of (x, y), set by the code
      case 'D': return new Tile(0, 0, NONE);
      case 'A': return flat(24, 24, 0xff4a5a6a);
      case 'U': return new Ints();
      case 'M': return new Snd();
    }
    throw new IllegalArgumentException("spec " + c);
  }

  static void game() {
    Rec g = new Rec(39, 103, 79, 83, 3, 32, 54, 55, 52, 49, 50, 57, 51, 4);
    Node view = new Node(0, 20, W, 258), view2 = new Node(0, 20, W, 258), keys = new Node(0, 298, W, 22, key(0, "", 0, 0), key(160, "", 0, 2));
    // The backing tile is inserted at index 0 after the keys are built, so the soft keys are
    // children 1 and 2, matching slots 1 and 2.
    keys.kids.add(0, new Tile(0, 0, flat(W, 22, 0xff1b2838)));
    FSpr news = new FSpr(218, 24, new Sheet(flat(16, 16, 0xffe04030), frames(0, 0, 16, 16, 0, 0, 16, 16)), 0);   // 21: the event marker (news to read)
    g.set(0, new Node(0, 0, W, H, new Node(0, 0, W, H), view, view2, hud(g), news, keys)).set(1, keys.kids.get(1)).set(2, keys.kids.get(2)).set(3, view).set(4, view2).set(21, news);
    dialogs(g);
    spec(g, "16:F 17-19:S 20:P 21:F 22:P 23-32:G 33:N 34:C 35:S 36:H 37:D 38-39:X 40-49:A 50-62:S 63-71:C 72:P 73:H 74:P 75:N 76:C 77:U 78:W"
      + " 79-82:A 83-86:S 87-94:C 95-118:V 119:W 120-124:X 125:W 126-141:X 142-144:W 145-149:X 150:N 151:S 152-155:W 156:N 157:W 158-159:X"
      + " 167:N 168:c2 169-170:N 171-172:X 183:N 186:N 201-203:X 204:N 205-212:I1 213-263:X 264-270:N"
      + " 271-276:F 277-279:S 280:N 281-286:D 287-289:N 290-291:F 292:W 293:N 294-296:F 297:N 298:W 299-306:F 307:N 308-315:S");
    // menu animations (ActionBar slots 6, 7, 8 = objects 25, 27, 29): 72 slides the tab column along 73; 7 moves the tools
    Shorts off = path(2); Trk in = new Trk(off); g.set(72, in).set(73, off).set(25, new Grp(in));
    Trk[] mv = new Trk[9]; for (int k = 0; k < 9; k++) mv[k] = new Trk(path(4)); g.set(27, new Grp((Object[]) mv));
    // 74 (slot 8) slides the menus' panel (placed at 60, 64) in from the right edge; played backwards on close
    Shorts pin = path(2); System.arraycopy(new short[]{0, 150, 240, 64, 60, 64}, 0, pin.a, 8, 6); g.set(74, new Trk(pin)).set(29, new Grp(g.objs.get(74)));
    for (int k = 5; k <= 15; k++) g.set(k, bricks(0x90ffe040, 86, 98, 290));   // cursor pieces, 86 frames (the edge highlight reaches 85), drawn 98, 286 up-left of the tile
    // build menu: 34 tabs, 63..71 the tools of each tab; game menu: 76 categories, 87..94 the entries of each
    g.set(34, icons(true, 9, 0));
    String[][] tools = {{"Light homes", "Medium homes", "Dense homes", "Light shops", "Medium shops", "Dense shops", "Light industry",
      "Medium industry", "Dense industry"}, {"Coal power", "Gas power", "Wind farm", "Water tower", "Water pump"}, {"Road", "Bus stop", "Train station"},
      {"Police", "Fire station"}, {"School", "Hospital"}, {"Small park", "Large park"}, {"Stadium"}, {"City hall"}, {"Bulldoze"}};
    for (int k = 0; k < 9; k++) g.set(63 + k, icons(false, tools[k].length, 1));
    g.set(76, icons(true, 8, 0));
    for (int k = 0; k < 8; k++) g.set(87 + k, icons(false, new int[]{2, 5, 2, 4, 3, 2, 1, 1}[k], 2));   // the game menu's rows (menuPanels)
    // k 0 builds the build menu's frame at 33 from tabs 34 and tools 63..71. k 1 builds the game
    // menu's at 75 from 76 and 87..94, one row fewer.
    for (int k = 0; k < 2; k++) { Node f = new Node(0, 20, W, 258); g.set(33 + 42 * k, f); f.add(g.objs.get(34 + 42 * k)); for (int j = 0; j < 9 - k; j++) f.add(g.objs.get(63 + 24 * k + j)); }
    // Five of each: flat icons at 40..44 and 45..49, three-frame blank sheets at 50..54 and
    // 55..59.
    for (int k = 0; k < 5; k++) { g.set(40 + k, flat(24, 24, 0xff4a5a6a)); g.set(45 + k, flat(24, 24, 0xff7a9aba)); g.set(50 + k, blanks(3, 24, 24)); g.set(55 + k, blanks(3, 24, 24)); }
    Rec t = new Rec(40, 103, 79, 83, 3, 32);                     // top bar: 0 node, 1 funds, 2 month, 3 month's progress, 4/5 nodes, 6/21 icons
    Tile prog = new Tile(150, 16, flat(1, 2, YELLOW)); prog.flags = 1;
    t.set(1, new Txt(4, 3, 120, 15, "", MENU, 0)).set(2, new Txt(150, 2, 60, 13, "", SMALL, 0)).set(3, prog).set(4, new Node(150, 14, 0, 10)).set(5, new Node(0, 0, 0, 0))
      .set(6, make('F', "")).set(21, make('F', "")).set(19, grp(4)).set(20, new Node(0, 0, 0, 0));
    t.set(0, new Node(0, 0, W, 20, new Tile(0, 0, flat(W, 20, 0xf0203040)), t.objs.get(1), t.objs.get(2), prog, t.objs.get(4), t.objs.get(5), t.objs.get(6), t.objs.get(21)));
    String[] mon = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    for (int k = 0; k < 12; k++) t.set(7 + k, new Str(mon[k]));
    Rec n = new Rec(42, 103, 79, 83, 3, 32, 75);                 // news ticker: 0 band, 1 number of lines, 2 style, 3.. news
    n.set(0, new Node(0, 0, W, 20)).set(1, new I32(3)).set(2, SMALL);
    for (int k = 0; k <= 100; k++) n.set(3 + k, new Str(news(k)));
    new Rec(75);
    for (int k = 6; k <= 9; k++) spec(new Rec(k), "0-5:M");     // game sounds, music by city size
    Rec m = new Rec(52, 103, 83, 3, 49, 50, 77);                  // mini map panels
    spec(m, "0:N 1:D 2:F 3-9:N 10-13:W 14:N 15:W 16-17:N 18:W 19:A 20:S 21-23:A 24-27:S 28:N 29:X 30:F 31-32:A 33:D 34-35:N 36-38:F 39:N 40-42:F"
      + " 43-44:S 45-49:N 50:P 51:H 52-53:P 54:H 55-120:N");
    new Rec(49).add(new Str("")); new Rec(50); new Rec(55); popups();
    new Rec(54, 103, 77).add(new Node(0, 0, 140, 36, new Node(0, 0, 140, 36,
      new Txt(4, 4, 132, 28, "", SMALL, 1).wrap())), new Trk());     // message box: background, its text; track
    Rec tiles = new Rec(14);                                      // map tiles: 19 sheets of 28x7 bricks
    int[] col = {0xff4f8a3c, 0xff2f6a2c, 0xff707070, 0xff4a7ab8, 0xff3c6aa8, 0xff5a7a4a, 0xff7ab87a, 0xff6aac6a, 0xff5aa05a, 0xff7a9ad0,   // 3, 4 the lake; 6..14 zoned land:
      0xff6a8ac4, 0xff5a7ab8, 0xffd0c07a, 0xffc4b46a, 0xffb8a85a, 0xff66bb66, 0xff6688cc, 0xffcccc66, 0xff444444};         // homes, shops, industry by density
    for (int k = 0; k < 19; k++) tiles.add(bricks(col[k], 256));
    Rec b = new Rec(13);                                          // buildings and units: 0..126 each building type's sheet
    int[] zone = {0xff3f9a4f, 0xff3f6fc8, 0xffc8a03f};
    for (int k = 0; k < 127; k++) { int[] v = TYPES[k];
      // Types with no row or size 0, slot 0 among them, get a clear sheet so that slot k stays
      // type k.
      if (v == null || v[1] == 0) { b.set(k, clear()); continue; }
      // Level-0 zone types are grey and 1 pixel high. Others take their zone's colour and are 4 +
      // 8 × level + 2 × size pixels high: level 3, size 3 gives 34.
      int[] look = k >= 88 ? LOOKS[(k - 88) % LOOKS.length] : new int[]{v[19] == 0 ? 0xff8a8a7a : zone[v[0]], v[19] == 0 ? 1 : 4 + 8 * v[19] + 2 * v[1]};
      b.set(k, block(v[1], look[1], look[0])); }
    // 82 frames, of which only 80 and 81 are filled; the rest stay zero-sized.
    int[] mark = new int[8 * 82]; for (int k = 80; k < 82; k++) System.arraycopy(new int[]{0, 0, 28, 7, 98, 276, 28, 14}, 0, mark, 8 * k, 8);
    b.set(133, new Sheet(flat(28, 7, 0x90c03030), frames(mark)));   // a building marked for the bulldozer: its tiles red (frames 80, 81), no edges
    spec(b, "0-129:S 130-132:H 133:S 134:H 135-137:S 138:H 139:S 140:H 141:U 142-150:S");
    Rec units = new Rec(15);                                      // moving units: 0..8 the cars, 8 frames (2 a direction), on the road's middle
    int[] car = {0xffd03030, 0xff3050d0, 0xffe8e8e8, 0xfff0c020, 0xff30a030, 0xff303030, 0xffa040c0, 0xffe07020, 0xff909090};
    // 107 = 98 + (28 - 10) / 2 and 290 = 286 + (14 - 6) / 2 put the 10 x 6 car in the middle of
    // the tile box.
    for (int k = 0; k < 9; k++) { int[] f = new int[64]; for (int d = 0; d < 8; d++) System.arraycopy(new int[]{0, 0, 10, 6, 107, 290, 10, 6}, 0, f, 8 * d, 8);
      units.add(new Sheet(flat(10, 6, car[k]), frames(f))); }
    int[][] cross = {{16, 6, 0xfff4f4f4}, {12, 12, 0xffe05050}, {12, 6, 0xff404850}, {18, 6, 0xff8a5a30}, {8, 4, 0xffc0c0c0}, {18, 6, 0xffb07040}, {8, 4, 0xffd0d0f0}};
    for (int k = 9; k <= 15; k++) { int[] c = cross[k - 9];     // 9..15 the crossers (SpecialSprite: by type 9..13, types 12 and 13 also 2 on), at the tile's middle
      // 112 and 293 are the tile's middle (98 + 14, 286 + 7); subtracting half the size centres
      // each crosser there.
      units.set(k, new Sheet(flat(c[0], c[1], c[2]), frames(0, 0, c[0], c[1], 112 - c[0] / 2, 293 - c[1] / 2, c[0], c[1]))); }
    // Four keys: times 0, 500, 1000, 1500 with offsets (0, 0), (3, -2), (0, 0), (-3, 2).
    units.set(17, new Shorts(89, frames(4, 2, 2, 0, 0, 1, 2000, -1, 0, 500, 1000, 1500, 0, 0, 3, -2, 0, 0, -3, 2)));   // the type-13 crosser's sway (ScrollingLayer)
    spec(units, "9-20:S");
    int[] tree = new int[80 * 24], tf = new int[32];              // trees (17: a wood's tile of kind 0..3 is frame kind): a round top on a trunk, on the tile's middle
    for (int k = 0; k < 4; k++) { int r = 5 + k, green = new int[]{0xff2f7a2f, 0xff3a8f3a, 0xff266626, 0xff4a9a3a}[k];
      // Doubled units centre the 20-wide tree on 9.5 (dx = 2x - 19). The top is a circle of radius
      // r around row 18 - r. The trunk covers columns 8..11 from row 18 down, and everything else
      // stays transparent.
      for (int y = 0; y < 24; y++) for (int x = 0; x < 20; x++) { int dx = 2 * x - 19, dy = 2 * (y - 18 + r);
        tree[y * 80 + 20 * k + x] = dx * dx + dy * dy <= 4 * r * r ? green : Math.abs(dx) <= 3 && y >= 18 ? 0xff6b4a2b : 0; }
      // Frame k is the k-th 20-pixel column; 102 = 98 + (28 - 20) / 2.
      System.arraycopy(new int[]{20 * k, 0, 20, 24, 102, 272, 20, 24}, 0, tf, 8 * k, 8); }
    new Rec(17).add(new Sheet(new Img(80, 24, tree), frames(tf)));
    Rec pop = new Rec(45, 103, 79, 83, 3, 32, 4);                 // popup: 0 host, 1 its text list, 2 header, 6 transition node
    Node owner = new Node(0, 0, W, H), head = new Node(0, 0, W, 0);
    pop.set(0, new Node(0, 0, W, H, owner, head)).set(1, textList(8, 52, 152, 165, "", SMALL)).set(2, head).set(3, new Node(0, 0, 0, 0)).set(4, new Node(0, 0, 0, 0))
      .set(5, new Node(0, 0, 0, 0)).set(6, owner);
    Rec tb = new Rec(28); spec(tb, "0-2:F"); tb.set(3, grp(3));
    menuPanels(g); cityMap(); monster(); newsPopup();
  }
  /**
   * 48 the city map (CityScreen2, CityView): 0 the page (child 0 holds the map, child 1 the marker), 1/2 soft keys, 3..11 the map's
   * tile sheets by code (0 land, 1 highway and road ends, 2 other, 3 roads, 4..6 homes, shops, industry, 7 being built, 8 a disaster's ring;
   * frames 0..3 a building's corners), 8x2 bricks centred on the tile; 12 the marker (a pin over the tile), 13 its track.
   */
  static void cityMap() {
    Rec r = new Rec(48, 103, 79, 83, 3, 52);
    int[] col = {0xff4f8a3c, 0xff808080, 0xffb0b0b0, 0xff505050, 0xff66cc66, 0xff6688dd, 0xffdddd66, 0xffaa7744, 0xffd04030};
    for (int k = 0; k < 9; k++) r.set(3 + k, new Sheet(flat(8, 2, col[k]), TABLES.computeIfAbsent("map", key -> frames(0, 0, 8, 2, -4, 0, 8, 2,
      0, 0, 8, 2, -4, 0, 8, 2, 0, 0, 8, 2, -4, 0, 8, 2, 0, 0, 8, 2, -4, 0, 8, 2))));
    FSpr pin = new FSpr(0, 0, new Sheet(flat(4, 24, YELLOW), frames(0, 0, 4, 24, 2, 0, 8, 24)), 0);
    Tog ok = key(0, "OK", -73, 0), back = key(160, "Back", -73, 2);
    r.set(0, new Node(0, 0, W, H, new Node(0, 0, W, H), new Node(0, 0, W, H, pin), new Node(0, 298, W, 22, ok, back)));
    r.set(1, ok).set(2, back).set(12, pin).set(13, new Trk());
  }
  /** 27 the monster (CityScreen): 0 its sheet (a 20x30 figure standing on its tile), 1..3 its frame keys while it comes, walks, goes. */
  static void monster() {
    Rec r = new Rec(27).add(new Sheet(flat(20, 30, 0xff8a3cb4), frames(0, 0, 20, 30, 102, 263, 20, 30)));
    for (int k = 0; k < 3; k++) r.add(new Shorts(89, new short[]{1, 2, 2, 0, 0, 0, 0, -1, 0, 0, 0}));
  }
  /**
   * The game screen's question popups (record 39): 173..178 the scenario's question (ListScreen: 173 its node, 174 the text and 175
   * the line under it, 176 the answers 177 Yes / 178 No, whose commands ScenarioScreen sets); 179..200 the funds dialog (ModeScreen:
   * 179 its row with 180 the answers 181 / 182, whose commands ModeMenu sets; 187 + 2m the heading and 188 + 2m the text of
   * sub-mode m: 0 a build took the funds below zero, 1 in debt, 2..4 a year's warning, 5 advice, 6 loans; 184 and 185 the text
   * of 1..3 while a loan can be taken; 160..166 the loans of sub-mode 7). The answers' row lies under its box: ModeScreen puts
   * it in the popup's panel before the panel's (opaque) background; the loans (163) it puts there again once the panel is laid out.
   */
  static void dialogs(Rec g) {
    Tog yes = item(190, 22, "Yes", 0), no = item(190, 22, "No", 0), more = item(76, 22, "Yes", 0), close = item(76, 22, "No", 0);
    // The rule is a child of the list itself, at y 83 inside the 85-high list.
    Lst q = textList(4, 28, 193, 85, "", SMALL); Node line = new Node(0, 83, 193, 2); q.add(line);
    Lst answers = carousel(5, 120, 190, 44, true, yes, no), choice = carousel(8, 0, 152, 22, false, close, more);
    g.set(173, new Node(0, 0, 201, 200)).set(174, q).set(175, line).set(176, answers).set(177, yes).set(178, no)
      .set(179, new Node(0, 224, 168, 22, choice)).set(180, choice).set(181, more).set(182, close)
      .set(184, new Str("The city is in debt.")).set(185, new Str("A loan can help. See the loans?"));
    // the loans (sub-mode 7): 163 the body under the title bar (the amount in the picture 315 at 35, 21; the label 162 just above the
    // answers), 160 amount, 161 monthly payment, 164 the answers (take it, close), 165 / 166 next / previous
    Txt amount = lab(35, 23, 84, "", 1), fee = lab(0, 68, 82, "", 2), month = lab(86, 68, 80, "a month", 0);
    Lst loan = carousel(42, 88, 84, 22, false, item(84, 22, "Take it", 33), item(84, 22, "Close", 28));
    Tog next = press(138, 21, "*>", 13), prev = press(4, 21, "#<", 12);
    g.set(160, amount).set(161, fee).set(162, month).set(163, new Node(0, 50, 168, 110, amount, fee, month, loan, prev, next)).set(164, loan)
      .set(165, next).set(166, prev);
    String[] text = {"Funds below zero", "This build takes your funds below zero. See the loans?",
      "In debt", "The city is in debt. Raise taxes, cut costs or take a loan.",
      "Debt warning", "A year in debt: the citizens are worried. Balance the budget.",
      "Second debt warning", "Two years in debt: the council warns you. Balance the budget soon.",
      "Last debt warning", "Three years in debt: balance the budget now.",
      "Advice", "The city spends more than it earns. Raise taxes or cut costs.",
      "Loans", "A loan gives you money now and is paid back each month over five years."};
    for (int k = 0; k < text.length; k++) g.set(187 + k, new Str(text[k]));
  }
  /**
   * 56 the news popup (InfoPanel2, event mode 14): 0 a story's part (4 its name, 2 a rule, 3 its icon, 5 its text), 1 the stories (up to
   * three; left and right turn them; their buttons give the keys to an empty node in the list, so that OK reaches the popup), 6 the title, 7 the counter.
   */
  static void newsPopup() {
    Rec r = new Rec(56, 103, 79, 83, 3, 32, 49);
    Txt name = new Txt(0, 0, 144, 30, "", MENU, 0).wrap(), text = new Txt(30, 0, 114, 40, "", SMALL, 0).wrap();
    Tile rule = new Tile(0, 0, flat(144, 2, GREY)); FSpr icon = new FSpr(0, 0, blanks(57, 24, 24), 0);
    Lst stories = carousel(0, 0, 24, 14, false, items(10, 14, "1", 0, "2", 0, "3", 0));
    Node keys = new Node(0, 0, 0, 0); stories.box.kids.add(0, keys); for (Object o : stories.items) ((Tog) o).target = keys;
    r.set(0, new Node(0, 0, 144, 80, name, rule, icon, text)).set(1, stories).set(2, rule).set(3, icon).set(4, name).set(5, text)
      .set(6, new Str("In the news")).set(7, new Txt(120, 28, 40, 13, "", SMALL, 2));
  }
  /** A label (SMALL) of a menu panel; a = 0 left, 2 right. */
  static Txt lab(int x, int y, int w, String t, int a) { return new Txt(x, y, w, 13, t, SMALL, a); }
  /** A button of a menu panel that '*' or '#' presses (BudgetPanel2.updateButtons): it sends cmd when released. */
  static Tog press(int x, int y, String t, int cmd) { return new Tog(x, y, 26, 18, 0, cmd, lab(0, 2, 26, t, 1)); }
  /**
   * The game menu (BudgetPanel2): 77 each section's first entry (sections of 2, 5, 2, 4, 3, 2, 1, 1 entries: goals, city info, budget,
   * disasters, speed, settings, options, quit); 87..94 their icon rows; 95..114 the panel of each entry (title 668 + entry in the
   * string bank); 115.. the parts the panels fill in and their texts.
   */
  static void menuPanels(Rec g) {
    int[] n = {2, 5, 2, 4, 3, 2, 1, 1}; int[] first = new int[8];
    // Prefix sums of the section sizes: 0, 2, 7, 9, 13, 16, 18, 19. That makes 20 entries, with
    // one panel each at 95..114.
    for (int k = 1; k < 8; k++) first[k] = first[k - 1] + n[k - 1];
    g.set(77, new Ints(first));                                        // (87..94 are made in game() with these sizes)
    String[] title = {"Goals", "Restart", "Population", "Power", "Water", "Health", "Leisure", "Taxes", "Loans", "Disasters", "Fire",
      "Monster", "Earthquake", "Paused", "Normal", "Fast", "Sound", "Tips", "Options", "Quit"};
    // Record 83 must already exist from texts(). These 20 titles replace the bank's strings at
    // 668..687.
    Rec b = RECS.get(83); for (int k = 0; k < 20; k++) b.set(668 + k, new Str(title[k]));
    Node[] v = new Node[20]; for (int k = 0; k < 20; k++) g.set(95 + k, v[k] = new Node(0, 0, 159, 80));
    v[0].ht = 110;                                                   // the goal rows (CellSpriteGroup) and the status line
    v[1].add(lab(0, 0, 159, "Start this scenario again from the beginning? OK restarts it.", 0).wrap());
    v[2].add(lab(0, 0, 95, "Population", 0), lab(95, 0, 64, "", 2), lab(0, 17, 95, "Highest", 0), lab(95, 17, 64, "", 2),
      lab(0, 34, 95, "Land value", 0), lab(95, 34, 64, "", 2), lab(0, 51, 95, "Months", 0), lab(95, 51, 64, "", 2));
    for (int k = 3; k <= 6; k++) v[k].add(lab(0, 0, 95, "Needed", 0), lab(95, 0, 64, "", 2), lab(0, 17, 95, "Supplied", 0), lab(95, 17, 64, "", 2),
      lab(0, 34, 95, "Upkeep", 0), lab(95, 34, 64, "", 2), lab(0, 60, 159, "# shows the last 12 months", 0));
    Tog taxDown = press(0, 51, "#-", 7), taxUp = press(133, 51, "*+", 8);
    v[7].add(lab(0, 0, 95, "Tax rate", 0), lab(95, 0, 64, "", 2), lab(95, 17, 64, "", 2), lab(95, 34, 64, "", 2), lab(0, 17, 95, "Income", 0),
      lab(0, 34, 95, "Costs", 0), taxDown, taxUp);
    g.set(117, taxUp).set(118, taxDown);
    Txt status = lab(0, 72, 159, "", 0).wrap(); status.ht = 30; Tog loanNext = press(133, 51, "*>", 11), loanPrev = press(0, 51, "#<", 10);
    Node open = new Node(0, 0, 159, 80, lab(0, 0, 95, "Amount", 0), lab(95, 0, 64, "", 2), lab(0, 17, 95, "Each month", 0), lab(95, 17, 64, "", 2),
      status, loanPrev, loanNext), closed = new Node(0, 0, 159, 80, lab(0, 0, 159, "", 0).wrap());
    v[8].ht = 102; v[8].add(open, closed);
    g.set(115, open).set(116, closed).set(157, status).set(158, loanNext).set(159, loanPrev);
    g.set(201, new Str("This loan is being paid back.")).set(202, new Str("Paid back in month %. OK takes it again."))
      .set(203, new Str("Paid back over % months. OK takes it.")).set(204, new Str("No loans can be taken here."))
      .set(149, new Str("Finish the tutorial first."));
    Txt dis = lab(0, 0, 159, "", 0).wrap(); dis.ht = 45; v[9].add(dis); g.set(78, dis);
    Tog on = item(93, 18, "On", 0), off = item(93, 18, "Off", 0); Lst onOff = carousel(33, 51, 93, 18, false, on, off);
    ((Tog) onOff.up).cmd = ((Tog) onOff.down).cmd = 9; g.set(168, onOff);
    g.set(171, new Str("Disasters are part of this scenario.")).set(172, new Str("Disasters strike the city now and then. * or # turns them on or off."));
    String[] dt = {"Pick a building with the cursor and press OK to set it on fire.", "A monster walks through the city. OK lets it loose.",
      "The ground shakes and buildings fall. OK starts the quake."};
    for (int k = 0; k < 3; k++) { Txt t = lab(0, 0, 159, "", 0).wrap(); t.ht = 70; v[10 + k].add(t); g.set(133 + 3 * k, t).set(134 + 3 * k, new Str(dt[k]))
      .set(135 + 3 * k, new Str(k == 0 ? dt[0] : "This scenario allows it once more.")); }
    g.set(131, new Str("No more of these in this scenario.")).set(132, new Str("Wait until the disaster is over."));
    String[] sp = {"Time stands still: plan without hurry.", "Time runs at the normal pace.", "Time runs fast: the city grows quicker."};
    for (int k = 0; k < 3; k++) { Txt t = lab(0, 0, 159, "", 0).wrap(); t.ht = 70; v[13 + k].add(t); g.set(142 + k, t).set(145 + k, new Str(sp[k])); }
    g.set(148, new Str("Wait until the disaster is over."));
    Txt sound = lab(0, 0, 159, "", 0).wrap(), tips = lab(0, 0, 159, "", 0).wrap(); sound.ht = tips.ht = 45;
    Tog soundA = press(0, 51, "#", 31), soundB = press(133, 51, "*", 31), tipsA = press(133, 51, "*>", 30), tipsB = press(0, 51, "#<", 29);
    v[16].add(sound, soundA, soundB); v[17].add(tips, tipsB, tipsA);
    g.set(125, sound).set(126, soundA).set(127, soundB).set(119, tips).set(120, tipsA).set(121, tipsB);
    g.set(129, new Str("Sound and music are on. * or # turns them off.")).set(130, new Str("Sound and music are off. * or # turns them on."));
    for (int k = 0; k < 3; k++) g.set(122 + k, new Str("* or # changes how tips are shown."));
    v[18].add(lab(0, 0, 159, "Sound, tips and language. OK opens the options.", 0).wrap());
    v[19].add(lab(0, 0, 159, "Leave this city and go back to the main menu? OK leaves.", 0).wrap());
    // Replaces the 13-pixel height that lab() gives, for the single labels of panels 1, 18 and 19.
    for (int k : new int[]{1, 18, 19}) ((Txt) v[k].kids.get(0)).ht = 60;
  }
  /** The game screen's popups: 57 the goals (MenuScreen2: 0 host, 1 its panel; CellSpriteGroup: 2.. its parts, 24.. the status lines). */
  static void popups() {
    Rec r = new Rec(57, 103, 79, 83, 3, 32, 50); Node panel = new Node(12, 8, 220, 200);   // the body (201 wide at 19, 0) goes in the panel
    r.set(0, new Node(0, 0, W, 278, panel)).set(1, panel);
    spec(r, "2-3:S 4-8:W 10-11:D 12-14:F 15-16:S 17-19:W 20-23:N"); r.set(9, make('W', "Special goal"));
    String[] line = {"You have % months.", "Month % of %", "Time is up: the goals are not met.", "The funds ran out.", "Goals met in month % of %",
      "Funds goal: $%", "Funds are below zero.", "All goals are met!", "% goals left", "% goal left"};   // by the mode: CellSpriteGroup.drawBars
    for (int k = 0; k < 10; k++) r.set(24 + k, new Str(line[k]));
  }
  /**
   * The info bar (264, at the bottom, 21 high folded): population (292) and tax rate (298); three tabs (groups 267..269) with the
   * R/C/I demand sliders (281..286) and the service gauges (the page lays out 308..315 in them); knobs, markers, rows, cells.
   */
  static Node hud(Rec g) {
    Node[] grp = new Node[3]; String[][] lab = {{"Homes", "Shops", "Industry"}, {"Safety", "Fire", "Pollution", "Land value"}, {"Traffic", "Schools", "Power", "Water"}};
    for (int t = 0; t < 3; t++) { grp[t] = new Node(0, 24, W, 109); g.set(267 + t, grp[t]);
      for (int r = 0; r < lab[t].length; r++) grp[t].add(t == 0 ? new Txt(120, 9 + 27 * r, 110, 13, lab[t][r], SMALL, 0) : new Txt(4, 9 + 26 * r, 66, 13, lab[t][r], SMALL, 0)); }
    for (int k = 0; k < 3; k++) { Tile a = new Tile(26 + 30 * k, 12, flat(4, 61, 0xff101820)), b = new Tile(22 + 30 * k, 40, flat(12, 6, YELLOW)); grp[0].add(a, b); g.set(281 + k, a).set(284 + k, b); }
    Node bar = new Node(0, 277, W, 21).clip(); g.set(264, bar);
    // The 133-high background covers the unfolded bar; the bar is 21 high and clipped, so only its
    // top 21 rows show while folded.
    bar.add(new Tile(0, 0, flat(W, 133, 0xff203040)), new Txt(4, 4, 30, 13, "Pop", SMALL, 0), g.set(292, new Txt(32, 4, 80, 13, "", MENU, 0)).objs.get(292),
      new Txt(150, 4, 30, 13, "Tax", SMALL, 0), g.set(298, new Txt(180, 4, 50, 13, "", MENU, 2)).objs.get(298));
    for (int k = 266; k <= 306; k++) if (g.objs.size() <= k || g.objs.get(k) == null) {
      // Fills the info bar's remaining slots. 266 gets a node and 270 the closed strip. 271..276
      // and 287..306 get frame sprites, except 293 and 297, which get empty nodes. 277..280 get
      // clear boxes. Only widgets join the bar; the boxes are sheets and stay top-level.
      Object o = k == 266 ? new Node(0, 0, W, 133) : k == 270 ? tabs() : k < 277 || k >= 287 && k != 293 && k != 297 ? make('F', "") : k < 281 ? box(0) : new Node(0, 0, 0, 0);
      g.set(k, o); if (o instanceof El) bar.add(o); }
    g.set(309, box(0xff101820)).set(310, box(0xffb04030)).set(311, box(0xffe8c020)).set(312, box(0xff4a9a4a));   // a gauge: its back, its bar low, middle, high
    bar.add(grp[0], grp[1], grp[2]); return bar;
  }
  /** The info bar's strip while it is closed (270, hidden while a tab is open): the three tabs on keys 1, 2, 3. */
  static Node tabs() { Node n = new Node(0, 0, W, 21, new Tile(0, 0, flat(W, 21, 0xff203040)));
    String[] t = {"1 Demand", "2 Services", "3 Utilities"}; for (int k = 0; k < 3; k++) n.add(new Txt(4 + 80 * k, 4, 76, 13, t[k], SMALL, 0)); return n; }
  /** Build / game menu: a carousel of icon buttons (child 0: backing image, icon, state icon); the names show in the menu's panel. */
  static Lst icons(boolean vert, int n, int cmd) { Tog[] it = new Tog[n];   // cmd: the command an item sends (1 build tool, 2 game menu entry)
    for (int k = 0; k < n; k++) it[k] = new Tog(0, 0, 24, 24, 0, cmd, new Node(0, 0, 24, 24, new Tile(0, 0, NONE), new FSpr(0, 0, blanks(3, 24, 24), 0), new FSpr(0, 0, blanks(2, 8, 8), 0)));
    Lst l = carousel(vert ? 8 : 0, vert ? 0 : 20, vert ? 24 : W, vert ? 40 * n : 24, vert, it);   // the selected tab and its tools at y 20
    // Vertical tab lists are clipped and their box starts one box-height (40 × n) above, out of
    // view. Horizontal tool rows are hidden, and their box spans the whole row.
    if (vert) { l.clip(); l.box.y = -l.box.ht; } else { l.shown = false; l.box.x = 0; l.box.wd = l.wd; }  // tabs wait above their view, tools hidden (laid out along the row)
    return l; }
  /**
   * A building's placeholder (one frame, drawn 98, 286 up-left of its front tile): a box of the colour over its s x s
   * tiles, h pixels high, its top lit, its two sides shaded and its edges dark.
   */
  static Sheet block(int s, int h, int argb) {
    // w = 28s and ht = 14s + h, so a size-2 block 22 high is 56 x 50.
    int w = 28 * s, ht = 14 * s + h; int[] px = new int[w * ht];
    // d is the distance from the middle divided by 4 in half-pixels, so each column's top face
    // runs from row d to 14s - d, tracing a 28s x 14s diamond. For s = 1, column 0 has d = 6 (rows
    // 6..7) and column 13 has d = 0 (rows 0..13).
    for (int x = 0; x < w; x++) { int d = Math.abs(2 * x + 1 - w) / 4, top = d, face = 14 * s - d;   // the top face's column: top..face
      for (int y = top; y < face + h && y < ht; y++) {
        // Shade in percent: 50 for the outline, 100 for the top, 80 for the left side and 64 for
        // the right. The outline is the top face's first and last rows, the bottom row, the outer
        // columns and the two middle columns below the top face.
        int f = y == top || y == face - 1 || y == face + h - 1 || x == 0 || x == w - 1 || (x == w / 2 || x == w / 2 - 1) && y >= face ? 50
          : y < face ? 100 : x < w / 2 ? 80 : 64;
        // Each channel is scaled by f / 100 with alpha forced opaque; pixels outside the shape
        // stay 0, which is transparent.
        px[y * w + x] = 0xff000000 | ((argb >> 16 & 255) * f / 100) << 16 | ((argb >> 8 & 255) * f / 100) << 8 | (argb & 255) * f / 100; } }
    // The offset moves 14 left and 14 up per extra tile, and up by the height: s = 1, h = 26 gives
    // 98, 260; s = 3 gives 70, 258 - h.
    return new Sheet(new Img(w, ht, px), frames(0, 0, w, ht, 98 - 14 * (s - 1), 286 - 14 * (s - 1) - h, w, ht));
  }
  /** A sheet of n frames, each a 28x7 brick of one colour in the middle of the 28x14 tile box. */
  static Sheet bricks(int argb, int n) { return bricks(argb, n, 0, 4); }
  static final Map<String, short[]> TABLES = new HashMap<>();
  static Sheet bricks(int argb, int n, int dx, int dy) {
    // Frame tables are cached by n, dx and dy, so sheets of the same shape share one array and
    // Sheet.w writes it once per record. Record 14's 19 sheets of 256 frames carry a single table.
    short[] t = TABLES.computeIfAbsent(n + "," + dx + "," + dy, key -> { int[] f = new int[8 * n];
      // Each frame is the whole 28 x 7 image in a 28 x 14 box; dy 4 leaves 4 rows above the brick
      // and 3 below it.
      for (int i = 0; i < n; i++) { int[] r = {0, 0, 28, 7, dx, dy, 28, 14}; System.arraycopy(r, 0, f, 8 * i, 8); } return frames(f); });
    return new Sheet(flat(28, 7, argb), t); }
  static final String[] NEWS = {"City council meets today.", "New families move to town.", "Mayor opens a new road.", "Sunny weather expected all week.",
    "Local team wins again.", "Shops report a busy month.", "Factories hire more workers.", "Citizens ask for more parks."};
  /** The city figures that the ticker reports (kinds 5, 6, 7, 8, 13, 14, 10), and what each band says of them (good to bad). */
  static final String[] FIGURES = {"Safety", "Fire cover", "Air quality", "Land value", "Health care", "Sports", "Schooling"};
  static final String[][] BANDS = {{" is excellent.", " is the best in the region."}, {" is fair.", " could be better."},
    {" is poor.", " worries citizens."}, {" is at its worst!", " crisis: citizens are angry!"}};
  /** Story k as TileRackUpdater picks it: 0-34 general, 49 balanced zones, 64-69 zone demand, 98-100 a disaster, else a figure's band. */
  static String news(int k) {
    if (k >= 98) return new String[]{"A fire breaks out in the city!", "A monster walks into town!", "An earthquake shakes the city!"}[k - 98];
    if (k == 49) return "Homes, shops and industry are in balance.";
    // 64..66 report low demand and 67..69 high, each cycling homes, shops, industry.
    if (k >= 64 && k <= 69) return new String[]{"Homes are", "Shops are", "Industry is"}[(k - 64) % 3] + (k < 67 ? " in low demand." : " in high demand.");
    if (k < 35) return NEWS[k % NEWS.length];
    // Stories 35..97 form four bands of 14, starting at 35, 50, 70 and 84: two phrasings for each
    // of the seven figures. Example: k = 52 is band 1, at 2, "Fire cover is fair."
    int band = k < 49 ? 0 : k < 64 ? 1 : k < 84 ? 2 : 3, at = k - new int[]{35, 50, 70, 84}[band];
    return FIGURES[at / 2] + BANDS[band][at % 2];
  }

  // ---------------------------------------------------------------- text banks (the same English in both language slots)
  /** A text bank of n strings, all empty but the ones given as index, text pairs. */
  static Rec bank(int id, int twin, int n, int[] kids, Object... it) {
    // The twin id maps to the same record, so both language slots write identical bytes. Pairs
    // given afterwards replace the empty strings.
    Rec r = new Rec(id, kids); RECS.put(twin, r); for (int k = 0; k < n; k++) r.set(k, new Str(""));
    for (int k = 0; k < it.length; k += 2) r.set((Integer) it[k], new Str((String) it[k + 1])); return r;
  }
  static void texts() {
    Rec a = bank(79, 80, 54, new int[]{77}, 5, ",", 6, ".", 7, "K", 8, "M", 13, "City news");
    String[] aw = {"First steps", "Finish the tutorial", "Scenario winner", "Win an easy scenario", "Planner", "Win a medium scenario", "Expert", "Win a hard scenario",
      "Master", "Win all scenarios", "Comeback", "Get out of debt 5 times", "Wealthy", "Have $1,000,000", "Metropolis", "Top gauges at 500,000", "Collector",
      "Unlock every building", "Beloved mayor", "Rating high with 30,000 people", "Calamity", "Suffer all three disasters", "City", "Reach 10,000 people",
      "Wrecker", "Raze $100,000 a month", "Fall from grace", "See your rating crash", "Hero", "Win the bonus scenario", "Connected", "Cross the map by road",
      "Clean power", "Win with clean plants", "Suburbia", "Homes on half the map", "Market city", "Shops on half the map", "Industrial", "Industry on half the map"};
    for (int k = 0; k < 40; k++) a.set(14 + k, new Str(aw[k]));
    Rec s = bank(81, 82, 80, new int[0], 48, "Easy", 49, "Medium", 50, "Hard", 51, "Bonus", 71, "Bonus");
    String[] rate = {"Poor", "Weak", "Fair", "Good", "Very good", "Great", "Excellent", "Perfect"};
    for (int k = 0; k < 8; k++) s.set(72 + k, new Str(rate[k]));
    for (int k = 0; k < 9; k++) s.set(52 + 2 * k, new Str("Scenario " + (k + 1)));
    Rec b = bank(83, 84, 749, new int[0], 407, "Goals", 421, "Build", 422, "Select", 424, "OK", 425, "Back", 426, "Build", 427, "Place", 428, "Zone",
      429, "Build", 431, "Menu", 432, "Done", 433, "Cancel", 434, "Done", 435, "Fire", 537, "Bulldozer", 538, "Clears land, roads and buildings. $5 a tile.",
      540, "Road", 541, "Links zones so they can grow. $10 a tile.", 572, "Your goal", 573, "Scenario", 574, "Road level", 575, "Traffic is heavy on your roads.",
      576, "The scenario is lost, though its goals are met now. Try it again?", 584, "Land value", 585, "Land value", 590, "Zone density", 591, "Zone density", 622, "Follow the tutorial to unlock this.",
      643, "Restart the city?", 644, "The city goes back to how it started.", 645, "Play on?", 646, "Yes goes on building this city; No goes back to the main menu.", 647, "Keep playing?",
      648, "No goes back to the main menu.", 649, "City limit reached", 650, "This build holds up to 300 people in a zone.", 651, "Zone limit reached",
      652, "No more zone blocks can be placed.", 654, "Roads are busy here.", 655, "Power is short here.", 663, "Nothing to report.", 664, "Land here is cheap.",
      665, "Land here is dear.", 666, "On the Awards page.", 667, "New award", 668, "Scenario", 669, "Budget", 670, "Budget", 671, "Loans", 672, "Disasters",
      673, "Speed", 674, "City info", 675, "Options", 676, "Take a loan of this amount?", 725, "Fire", 726, "The fire is out.",
      727, "Monster", 728, "The monster has left. Rebuild what it destroyed.", 729, "Earthquake", 730, "The earthquake is over. Rebuild what it destroyed.", 731, "Fire", 732, "A fire breaks out in the city!",
      733, "Monster", 734, "A monster walks into town!", 735, "Earthquake", 736, "The ground shakes!", 737, "Flood", 738, "A flood hits the city.",
      739, "Storm", 740, "A storm passes over the city.", 741, "Riots", 742, "Riots break out in the streets.", 743, "In the news", 744, "News from your city.");
    String[] rci = {"homes", "shops", "industry"}, lvl = {"Light", "Medium", "Dense"};
    // Zone rows fill 543..569, three slots each; r picks the level (r % 3) and the kind (r / 3).
    // Example: 546 is "Medium homes".
    for (int r = 0; r < 9; r++) { b.set(543 + 3 * r, new Str(lvl[r % 3] + " " + rci[r / 3])); b.set(544 + 3 * r, new Str("Zone land for " + lvl[r % 3].toLowerCase() + " " + rci[r / 3] + ".")); }
    // Types 1..30 use slots 3t and 3t + 1, with the same level pattern as city(): t = 14 is "Light
    // shops".
    for (int t = 1; t <= 30; t++) { int k = (t - 1) / 10, l = new int[]{0, 0, 0, 1, 1, 2, 2, 3, 3, 3}[(t - 1) % 10];
      b.set(3 * t, new Str(l == 0 ? "Empty " + rci[k] : lvl[l - 1] + " " + rci[k])); b.set(3 * t + 1, new Str("A building of the " + rci[k] + " zone.")); }
    // Service types 88..127 fill slots 264..383; the 40 types cycle through the 15 rows.
    for (int t = 88; t < 128; t++) { Object[] d = BUILDINGS[(t - 88) % BUILDINGS.length];
      b.set(3 * t, new Str((String) d[0])); b.set(3 * t + 1, new Str("Costs $" + d[3] + " to build and $" + d[4] + " a month.")); b.set(3 * t + 2, new Str("Not available yet.")); }
    for (int k = 0; k < 8; k++) { b.set(213 + 2 * k, new Str(HINTS[k])); b.set(214 + 2 * k, new Str("Advisor")); }     // text, heading
    for (int k = 0; k < TUTOR.length; k++) { b.set(233 + 2 * k, new Str(TUTOR[k])); b.set(234 + 2 * k, new Str("Tutorial " + (k + 1) + " of " + TUTOR.length)); }
  }
  static final String[] HINTS = {"The demand bars show what your city wants more of: homes, shops or industry.",   // DemandTracker's tips 0-7
    "These gauges show how well your services and utilities cover the city.", "Short of money? A loan gives you funds now; it is paid back each month.",
    "Pick how fast time runs: slow gives you time to plan, fast lets the city grow.", "This new building lacks power or water: link it up so that it can work.",
    "Something new is ready to build: look for it in the build menu.", "Press * at any time for the city's news.",
    "Choose the amount with left and right, then press OK to take the loan."},
    TUTOR = {"Welcome, mayor! This short tutorial shows you how to start a city.",      // the pages of TurnState's steps 0-2, 4, 7, 8, 10, 12, 14, 16, 18, 19, 21, 23, 24
    "A city grows in zones: homes, shops and industry. Zones need roads, water and power to grow.", "Press OK to open the build menu.",
    "Pick Light homes. On the map, press OK, move at least 3 tiles across and down, then press OK again to mark the zone.",
    "Your first homes are marked. People need jobs too.", "Open the build menu and zone some Light industry the same way.",
    "Zones need water. Open the build menu and build a Water pump (power and water tab).", "Now bring power: build a Coal power plant from the same tab.",
    "Roads join zones and buildings so that they can grow.", "Open the build menu, pick Road and draw a road that joins your zones and buildings.",
    "That road does not join everything yet. Try again.", "Well done: the road joins your city. Watch your zones grow.",
    "Homes and jobs are growing. Now open the build menu and zone some Light shops.", "Your shops are marked: people can shop near home.",
    "That is all. Keep an eye on the demand bars and your funds, and have fun building your city!"};

  // ---------------------------------------------------------------- scenarios (44, 18..26, 85..102), awards (53), more games (59)
  /** The 9 scenarios: name, description, starting funds, population goal, months. */
  static final Object[][] SCEN = {
    {"First town", "Zone homes and industry next to the town. Reach 1,200 people.", 20000, 1200, 6},
    {"Crossroads", "Two roads meet on open land. Reach 800 people.", 15000, 800, 60},
    {"Riverside", "A few homes stand where the roads meet. Reach 1,000 people.", 15000, 1000, 72},
    {"Tight budget", "Little money to start with. Reach 1,500 people.", 5000, 1500, 96},
    {"Factory town", "Industry is there already: bring the homes. Reach 2,000 people.", 10000, 2000, 96},
    {"Shopping street", "Homes stand at the crossing: line the main road with shops. Reach 2,500 people.", 10000, 2500, 96},
    {"Power hungry", "The zones wait for power. Reach 3,000 people.", 8000, 3000, 120},
    {"Big city", "Shops stand at the crossing, industry in the far corner. Reach 5,000 people.", 10000, 5000, 120},
    {"Capital", "The bonus scenario: reach 10,000 people.", 20000, 10000, 180}};
  static void extras() {
    // scenario texts: 48..50 and 71 categories, 52 + 2k descriptions, 69/70 why a scenario is locked
    Rec t = RECS.get(81);
    for (int k = 0; k < 9; k++) t.set(52 + 2 * k, new Str((String) SCEN[k][1]));
    t.set(69, new Str("Win an easy scenario to unlock this one.")).set(70, new Str("Win a medium scenario to unlock this one."));
    // 44 scenario select (kind 16): 6 the panel (the page adds the name banner and the carousel 9), 7 description, 8 category,
    // 10 counter, 11.. names, 20 won mark, 21 saved-game mark, 22 picture (frame 0 locked, k + 1 scenario k)
    Tog[] it = new Tog[9]; for (int k = 0; k < 9; k++) it[k] = item(168, 28, "", 0);
    Lst grid = carousel(6, 62, 204, 28, false, it);
    int[] px = new int[480 * 30], f = new int[80];
    // Frame 0 is grey; the others step the green by k % 5 and the blue by k / 5.
    for (int k = 0; k < 10; k++) { int c = k == 0 ? 0xff505860 : 0xff3c7a3c + 0x0c0c00 * (k % 5) + 0x10 * (k / 5);
      for (int y = 0; y < 30; y++) for (int x = 0; x < 48; x++) px[y * 480 + 48 * k + x] = c;
      System.arraycopy(new int[]{48 * k, 0, 48, 30, 0, 0, 48, 30}, 0, f, 8 * k, 8); }
    FSpr pic = new FSpr(96, 22, new Sheet(new Img(480, 30, px), frames(f)), 0);
    Txt desc = new Txt(12, 94, 216, 66, "", SMALL, 0).wrap(), cat = new Txt(12, 2, 150, 15, "", MENU, 0), count = new Txt(168, 2, 60, 15, "", MENU, 2);
    Tile won = new Tile(200, 28, flat(16, 16, 0xff4a8a4a)), saved = new Tile(24, 28, flat(16, 16, 0xff3d6488));
    Node panel = new Node(0, 116, W, 174, new Tile(22, 54, flat(172, 32, 0xff1b2838)), cat, count, pic, won, saved, desc);
    Page sp = new Page(44, MENUKIDS, "Scenarios", "Play", 0, "Back", -73).show(panel);
    sp.set(4, grid).set(6, panel).set(7, desc).set(8, cat).set(9, grid).set(10, count).set(20, won).set(21, saved).set(22, pic);
    for (int k = 0; k < 9; k++) sp.set(11 + k, new Str((String) SCEN[k][0]));
    // 18..26 scenario k: 0 its numbers (4 funds; 5/6 goal mask and value, 256 = population; 12 -127: no second goals; 27/40 goal
    // kind 1 = time, 28/41 months; 29/42 -127: no building to place once won), 1 its map (32 x 32 codes: 2 road, 46..48 homes,
    // 49..51 shops, 3..5 industry, 6.. buildings 88..)
    for (int k = 0; k < 9; k++) {
      int[] st = new int[44]; st[4] = (Integer) SCEN[k][2]; st[5] = 256; st[6] = (Integer) SCEN[k][3]; st[12] = st[29] = st[42] = -127;
      st[27] = st[40] = 1; st[28] = st[41] = (Integer) SCEN[k][4];
      if (k == 1) { st[11] = 256; st[12] = 1500; st[29] = 99; st[42] = 101; }   // Crossroads goes on: 1,500 people, a park and a stadium to place
      byte[] m = new byte[1024];
      // Roads run along x 16 and y 16. From k 1 on, the edges x = 16 - r and y = 16 + r of a
      // square of half-width r = 2k + 4 add more. k = 1 gives lines at x 10 and y 22 spanning
      // 10..22. At k 6 only x 0 falls inside the 32 x 32 map, and at k 7 and 8 neither line does.
      for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) { int i = 32 * y + x, r = (k + 2) * 2;
        if (x == 16 || y == 16 || k > 0 && (x == 16 - r || y == 16 + r) && Math.abs(x - 16) <= r && Math.abs(y - 16) <= r) m[i] = 2;
        else if (Math.abs(x - 16) <= 2 && Math.abs(y - 16) <= 2) m[i] = (byte) (k % 3 == 1 ? 49 : 46);
        else if (k >= 4 && x > 24 && y > 24 || k == 0 && x > 16 && x < 21 && y > 18 && y < 22) m[i] = (byte) (3 + k % 3); }
      if (k != 6) m[32 * 13 + 15] = 6;                                 // a coal power plant (type 88) beside the north road
      new Rec(18 + k).add(new Ints(st), new Raw(m));
      // 85 + 2k (and the other language) scenario k's texts: 0 the goal at the start (mode 11), 1 won (12), 2 lost (10), 3 won (16),
      // 4 its second goals won (17), 5 its second goals lost (10)
      String goal = SCEN[k][0] + ": " + SCEN[k][1] + " You have " + SCEN[k][4] + " months.", win = SCEN[k][0] + " is won! The next scenarios are open.";
      String lost = "Time is up: " + SCEN[k][0] + " is lost. Try it again?";
      if (k == 1) bank(85 + 2 * k, 86 + 2 * k, 6, new int[0], 0, goal, 1, "The first goal is met! Place the Small park that the town gives you.", 2, lost,
        3, "Next goal: reach 1,500 people. You have 60 months more.", 4, SCEN[k][0] + " is won with 1,500 people! Place the Stadium that the town gives you.",
        5, "Time is up: the town did not reach 1,500 people. Try " + SCEN[k][0] + " again?");
      else bank(85 + 2 * k, 86 + 2 * k, 6, new int[0], 0, goal, 1, win, 2, lost, 3, win, 4, win, 5, lost);
    }
    // 53 awards (kind 17): 4 the scrolling list (its content: 7 the 20 awards, a clipped window as high as the list, or 10 the summary), 6 the two tabs, 8/9 text styles,
    // 10: child 0 the total (its bar and 12 placed by the page) and the rating 11, children 1..4 the bars of the groups of five
    Lst list = textList(12, 40, 216, 240, "", SMALL), tabs = carousel(0, 0, 216, 22, false, items(160, 22, "All awards", 0, "Summary", 0));
    Txt rating = new Txt(110, 0, 105, 15, "", HI, 0);
    Node sum = new Node(0, 0, 216, 210, new Node(0, 0, 216, 44, new Txt(15, 0, 95, 15, "Mayor rating", MENU, 0), rating));
    String[] grp = {"Scenarios", "Growth", "Running the city", "Special"};
    for (int k = 0; k < 4; k++) sum.add(new Node(0, 0, 216, 38, new Txt(61, 24, 154, 13, grp[k], SMALL, 0)));
    Page ap = new Page(53, MENUKIDS, "", "", 0, "Back", -73).show(list);                 // the tabs are its title
    // their art (record 3): 14..17 an award's icon by group (frame 0 not won, 1 won), 18 a bar's back, 19..21 its fill below 25 %, 75 %, above
    int[] ic = new int[48 * 24]; for (int k = 0; k < ic.length; k++) ic[k] = k % 48 < 24 ? 0xff58606a : 0xffe8c020;
    Img icon = new Img(48, 24, ic); for (int k = 14; k <= 17; k++) RECS.get(3).set(k, new Sheet(icon, frames(0, 0, 24, 24, 0, 0, 24, 24, 24, 0, 24, 24, 0, 0, 24, 24)));
    RECS.get(3).set(18, box(0xff1b2838)).set(19, box(0xffb04030)).set(20, box(0xffe8c020)).set(21, box(0xff4a9a4a));
    ap.set(4, list).set(6, tabs).set(7, new Node(0, 0, 216, 240).clip()).set(8, SMALL).set(9, MENU).set(10, sum).set(11, rating).set(12, new Txt(4, 5, 46, 13, "Total", SMALL, 0));
    // 57 the game menu's scenario goals panel (CellSpriteGroup), unless the game screen's data gives it: 3 sheet, 6..9 and 17..19 labels, 24.. digits
    Rec r = RECS.get(57);
    // Copies the small font's layout and atlas instead of using SMALL. Those objects live in
    // records 103 and 10, which this record does not load, so referencing them would throw.
    if (r.objs.isEmpty()) { Style own = new Style(new Layout(FS.layout.tab, FS.layout.hdr), new Sheet(FS.atlas[0]));   // the record loads no other
      spec(r, "0-2:N 3:S 4-5:N 10-16:N 20-23:N"); for (int k : new int[]{6, 7, 8, 9, 17, 18, 19}) r.set(k, new Txt(0, 0, 120, 13, "", own, 0));
      for (int k = 0; k < 10; k++) r.set(24 + k, new Str("" + k)); }
    // 55 the popup InfoPanel5 (scenario intro, award), unless the game screen's data gives it: 1 title, 2 text, 3 icon row, 4 footer text
    r = RECS.get(55);
    // The replacement loads 103 and 77 so that its styles can be referenced. Its constructor
    // already registers it, and record 39, which loads 55, picks it up because offsets are summed
    // only when bytes are written.
    if (r.objs.isEmpty()) { RECS.put(55, r = new Rec(55, 103, 77)); r.set(1, new Txt(0, 0, 200, 15, "", MENU, 0)).set(2, new Txt(0, 0, 200, 13, "", SMALL, 0).wrap())
      .set(3, new Node(0, 0, 200, 24)).set(4, new Txt(0, 0, 200, 13, "", SMALL, 0).wrap()).set(0, new Node(0, 0, 0, 0)); }
  }

  /**
   * More games (BuildingScreen): record 59 and the files it reads: /hdr and /t_cs, /t_ru (TileLoader: text table 12, one byte a
   * character, /charmap for 128..255), /moregames (MoreGamesCatalog), the icons /mgi<code>.png. Games and links made up here.
   */
  static void moreGames(File res) throws IOException {
    String[] text = {"Harbour Builder", "Try the demo", "Run a busy port: ships, cranes and trade.", "Mountain Rails", "Try the demo",
      "Lay tracks through the hills and keep the trains on time.", "More games", "Visit our site", "Find more games for your phone on our web site."};
    ByteArrayOutputStream h = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(h);
    d.write(new byte[]{1, 0, 0, 0, 0, 0, 0, 2, 1, 12});                 // version, one file a language, flags, no table 0, 2 languages, 1 group, tables 1..12
    // len is the total character count, written twice for table 12 in the header.
    int len = 0; for (String t : text) len += t.length();
    // Language codes padded to five bytes.
    for (String l : new String[]{"cs   ", "ru   "}) { d.writeBytes(l); d.write(2); d.write(0); }   // 2: one byte a character, /charmap block 0
    for (int k = 1; k <= 12; k++) { d.write(k < 12 ? 0 : 1); d.writeShort(k < 12 ? 0 : text.length); d.writeShort(k < 12 ? 0 : len); d.writeShort(k < 12 ? 0 : len); }
    write(new File(res, "hdr"), h.toByteArray());
    ByteArrayOutputStream t = new ByteArrayOutputStream(); d = new DataOutputStream(t);
    for (int k = 1; k < 12; k++) d.writeShort(0);
    // Offset table: 0, then the running end of each string (15 after "Harbour Builder"). The
    // strings follow at one byte a character with no separators.
    int at = 0; d.writeShort(0); for (String x : text) d.writeShort(at += x.length()); for (String x : text) d.writeBytes(x);
    write(new File(res, "t_cs"), t.toByteArray()); write(new File(res, "t_ru"), t.toByteArray());
    // Maps bytes 128..255 to the same code points, 256 bytes in all.
    ByteArrayOutputStream c = new ByteArrayOutputStream(); d = new DataOutputStream(c); for (int k = 128; k < 256; k++) d.writeShort(k);
    write(new File(res, "charmap"), c.toByteArray());
    ByteArrayOutputStream m = new ByteArrayOutputStream(); d = new DataOutputStream(m);
    d.write(3); d.write(2);                                                  // mode 3: two links a game; two games: code, title, subtitle, description
    String[] code = {"HARB", "RAIL"}; for (int g = 0; g < 2; g++) { d.write(4); d.writeBytes(code[g]); d.writeShort(3 * g); d.writeShort(3 * g + 1); d.writeShort(3 * g + 2); }
    d.write(2); d.write(0); d.write(0); d.write(0);                          // 2 languages without overlay icons, no groups
    String[][] url = {{"http://games.example.com/harbour", "http://games.example.com/harbour/demo"}, {"http://games.example.com/rails", "NULL"},
      {"http://games.example.com/", "NULL"}};
    // Each link is a one-byte length followed by one byte a character, so a link must be shorter
    // than 256 characters and use one-byte characters only. Entries 0 and 1 go with the games, and
    // -1 with the texts below.
    d.write(3); for (int e = 0; e < 3; e++) { d.writeInt(e < 2 ? e : -1); for (String u : url[e]) { d.write(u.length()); d.writeBytes(u); } }
    d.writeShort(6); d.writeShort(7); d.writeShort(8);                       // the -1 entry's texts
    write(new File(res, "moregames"), m.toByteArray());
    int[] col = {0xff3c7ab4, 0xffb04030, 0xffe8c020}; String[] icon = {"harb", "rail", "log"};
    for (int k = 0; k < 3; k++) { BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) im.setRGB(x, y, col[k]);
      javax.imageio.ImageIO.write(im, "png", new File(res, "mgi" + icon[k] + ".png")); }
    // 59: 4 the games (a carousel filled by the page from 14, the row template), 5 the links (a child of 4; 6 the first, 7 the second: its text is 12),
    // 8 heading (9 its text for a game), 10 description, 11 the title row (its text, child 0), 13 how many group rows (15..) there are
    Tog row = new Tog(0, 0, 96, 64, 0, -52), link = new Tog(0, 0, 200, 22, -1, 0, new Txt(0, 3, 200, 15, "Get it now", MENU, 1)), link2 = new Tog(0, 0, 200, 22, -12, 0);
    // The list starts empty: its only row is the template at slot 14, so the items and the box's
    // children are cleared.
    Lst games = carousel(40, 84, 160, 64, false, row); games.items = new Object[0]; games.box.kids.clear();
    Lst links = carousel(-20, 154, 200, 44, true, link, link2);   // at 20, 238 on the page; in the games' list so that Left/Right reach it
    row.target = links; games.add(links);                          // a game's links take the keys (as BuildingScreen's other rows)
    Tog title = new Tog(0, 0, 200, 18, 0, 0, new Txt(0, 0, 200, 18, "", HI, 1)), sub = new Tog(0, 0, 200, 22, -1, -52, new Txt(0, 3, 150, 15, "", MENU, 0), new Node(160, 1, 20, 20));
    Lst group = carousel(0, 0, 200, 64, true, sub);
    Txt head = new Txt(0, 62, W, 16, "", MENU, 1), desc = new Txt(12, 178, 216, 56, "", SMALL, 1).wrap();
    new Page(59, MENUKIDS, "More games", "Select", -52, "Back", -73).show(head, games, new Node(20, 154, 200, 18, title), desc).set(4, games).set(5, links).set(6, link).set(7, link2)
      .set(8, head).set(9, new Str("Games for your phone")).set(10, desc).set(11, title).set(12, new Txt(0, 3, 150, 15, "", MENU, 0)).set(13, new I32(1))
      .set(14, row).set(15, new Tog(0, 0, 200, 64, -1, -52, group));
  }
  static void write(File f, byte[] b) throws IOException { try (FileOutputStream o = new FileOutputStream(f)) { o.write(b); } }

  public static void main(String[] a) throws Exception {
    File res = new File("src/main/resources"); res.mkdirs();
    // The order matters. common() makes 103, 10 and 3, which later records load. texts() makes 81
    // and 83 before menuPanels() and extras() write into them. city() fills TYPES before game()
    // draws the buildings. game() fills 57 before extras() checks it.
    common(); startPages(); boxPages(); texts(); city(); game(); extras(); moreGames(res);
    // n must exceed every record id in use (104 is the highest), or the higher records are left
    // out; ids with no record are written empty.
    writeArchive(new File(res, "gamelib.0"), 105);
  }
}
