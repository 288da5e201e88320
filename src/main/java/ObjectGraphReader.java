/*
 * Loads one record of a serialized object graph from a library stream and keeps its top-level
 * objects in an array for indexed lookup. initialize moves the state byte from 1 to 2 or 3, then 4
 * and 6: it seeks to the record's offset, reads a flag byte, and then reads a header and each
 * top-level object in turn through readObject. readObject reads a packed marker: 0 starts an
 * inline object whose type tag selects how it is built, 1 stands for null, and larger values refer
 * back to objects of parent readers or to ones already read in this record. Many types load
 * themselves by calling back into this reader.
 */
import java.util.Vector;

public final class ObjectGraphReader
{
  public NeighbourMask library;
  public ResourceStream input;
  /**
   * Selects the offset in library.offsets where the record starts.
   */
  public short recordIndex;
  public int parentCount;
  /**
   * Readers whose objects are reachable by reference; their sizes set index ranges that come
   * before this record's local objects.
   */
  public ObjectGraphReader[] parents;
  /**
   * Top-level object count, used when a later reader resolves references into objects.
   */
  private int size;
  public byte state = 0;
  public Object[] objects;
  /**
   * Every inline object read, nested or top-level, in read order; it exists only while initialize
   * runs.
   */
  private Object[] localRefs;
  private int loadedCount;
  /**
   * Next free slot in localRefs.
   */
  private int readCount;
  private int localCount;
  /**
   * Cursor for getObjectAt(-1).
   */
  public int nextIndex;
  /**
   * Forces a garbage collection after each initialize.
   */
  public static boolean forceGc;
  static { ObjectGraphReader.forceGc = true; }

  public final boolean isReady()
  {
    return this.state == 6;
  }

  public final boolean isLoading() {
    // States 1 to 5 count as loading; 0 and 6 do not.
    return (this.state != 6) && (this.state != 0);
  }

  public final Object getObjectAt(int index) {
    // -1 returns objects in order, with nextIndex starting from 0 after loading.
    if (index == -1) {
      index = this.nextIndex++;
    }
    return this.objects[index];
  }

  public final Object readObject(byte fallbackType, boolean readTypeFirst)
  {
    short marker = readPackedShort();
    Object value = null;
    if (marker == 0) {
      byte actualType = fallbackType;
      // readTypeFirst takes the tag from the stream; otherwise fallbackType is the tag.
      if (readTypeFirst) {
        actualType = this.input.readByte();
      }
      // The slot is reserved before any nested reads, so an object's children take higher slots;
      // an unknown tag still uses a slot and stores null.
      int refIndex = this.readCount++;
      Object[] localRefs = this.localRefs;
      switch (actualType) {
      case 1:
        value = new Boolean(this.input.readByte() != 0); break;
      case 2:
        value = new Byte(this.input.readByte()); break;
      case 3:
        value = new Short(readPackedShort()); break;
      case 5:
        value = new Integer(this.input.readInt()); break;
      case 33:
        value = new Bytes();
        ((Bytes)value).compressed = (this.input.readByte() != 0);
        // Uncompressed data holds 4 bytes plus 3 per counted entry, e.g. readLen 10 gives 34.
        short readLen = readPackedShort();
        if (((Bytes)value).compressed) {
          readPackedShort();
          ((Bytes)value).data = new byte[((Bytes)value).data.length];
          this.input.readFully(((Bytes)value).data, 0, ((Bytes)value).data.length);
          this.input.readInt();
        } else {
          ((Bytes)value).data = new byte[4 + readLen * 3];
          this.input.readFully(((Bytes)value).data, 0, ((Bytes)value).data.length); } break;
      case 35:
        value = new ShortString('\0');
        short charCount = readPackedShort();
        ((ShortString)value).chars = null;
        ((ShortString)value).chars = readShortArray(charCount);
        break;
      case 43:
        value = new BitmapLoader();
        ((BitmapLoader)value).readState(this); break;
      case 83:
        value = new StateHolder();
        String mimeType;
        // An int code picks the clip's MIME type string, and unknown codes get "Undefined"; an int
        // length and the raw clip bytes follow.
        switch (this.input.readInt())
        {
        case 0:
          mimeType = "audio/x-wav";
          break;
        case 1:
          mimeType = "audio/midi";
          break;
        case 2:
          mimeType = "Undefined";
          break;
        case 3:
          mimeType = "audio/vnd.qcelp";
          break;
        case 4:
          mimeType = "audio/aac";
          break;
        case 5:
          mimeType = "audio/x-tone-seq";
          break;
        case 6:
          mimeType = "application/x-smaf";
          break;
        case 7:
          mimeType = "text/x-imelody";
          break;
        case 8:
          mimeType = "audio/mpeg";
          break;
        case 9:
          mimeType = "Undefined";
          break;
        case 10:
          mimeType = "audio/amr";
          break;
        case 11:
          mimeType = "Undefined";
          break;
        case 12:
          mimeType = "Undefined";
          break;
        default:
          mimeType = "Undefined";
        }

        ((StateHolder)value).clip = new Resource();
        ((StateHolder)value).clip.type = mimeType;
        Resource theResource = ((StateHolder)value).clip;
        ByteData clipBytes = theResource.data;
        clipBytes.data = new byte[this.input.readInt()];
        this.input.readFully(clipBytes.data, 0, clipBytes.data.length);
        break;
      case 52: {
        int count = readPackedShort();
        // Eight shorts per counted entry, e.g. count 3 reads 24.
        value = readShortArray(count << 3);
        break;
      }
      case 89: {
        int count = readPackedShort();
        value = readShortArray(count);
        break;
      }
      case 41: {
        value = new ByteData();
        int count = this.input.readInt();
        ((ByteData)value).data = new byte[count];
        this.input.readFully(((ByteData)value).data, 0, ((ByteData)value).data.length);
        break;
      }
      case 88:
        value = new PixelBuffer2();
        ((PixelBuffer2)value).readFields(this);
        break;
      case 91:
        value = new AnimatedImage();
        ((AnimatedImage)value).readState(this);
        break;
      case 37:
        value = new SpriteSheet();
        ((SpriteSheet)value).frameData = ((short[])readObject((byte)52, false));
        ((SpriteSheet)value).atlas = ((Sprite)readObject((byte)21, true));
        break;
      case 71:
        value = new WrappedTextView();
        ((WrappedTextView)value).readState(this);
        break;
      case 85:
        value = new ChildGroup();
        ((ChildGroup)value).total = this.input.readInt();
        ((ChildGroup)value).paused = (this.input.readByte() != 0);
        ((ChildGroup)value).scale = this.input.readInt();
        Vector children = ((ChildGroup)value).children;
        int childCount = this.input.readInt();
        // Clears the group's existing children before adding the stored ones, each read with its
        // own tag.
        children.removeAllElements();
        children.ensureCapacity(childCount);
        for (int i = 0; i < childCount; i++)
        {
          children.addElement((ListenerBase)readObject((byte)0, true));
        }
        ((ChildGroup)value).dirtyRemoval = false;
        break;
      case 51:
        value = new TextLayout();
        ((TextLayout)value).charTable = ((short[])readObject((byte)52, false));
        // One int between the char table and the 17-byte header is read and skipped.
        this.input.readInt();
        ((TextLayout)value).header = new byte[17];
        this.input.readFully(((TextLayout)value).header, 0, ((TextLayout)value).header.length);
        // Kerning pairs are present only when the header's first byte is above 3.
        if (((TextLayout)value).header[0] > 3) {
          ((TextLayout)value).pairCount = readPackedShort();
          if (((TextLayout)value).pairCount > 0) {
            ((TextLayout)value).kerningPairs = new int[((TextLayout)value).pairCount][];
          }
          for (int i = 0; i < ((TextLayout)value).pairCount; i++) {
            ((TextLayout)value).kerningPairs[i] = ((int[])readObject((byte)111, false));
          } } break;
      case 36:
        value = new CityRef();
        ((CityRef)value).layout = ((Painter)readObject((byte)112, true));
        ((CityRef)value).sheet = ((SpriteSheet)readObject((byte)37, true));
        // A text layout shares its char table as the sprite sheet's frame data.
        if ((((CityRef)value).layout instanceof TextLayout)) {
          ((CityRef)value).sheet.frameData = ((TextLayout)((CityRef)value).layout).charTable;
        }
        break;
      case 93:
        value = new IntArrayList();
        ((IntArrayList)value).size = this.input.readInt();
        // Four bytes per value, e.g. size 3 reads 12 bytes.
        byte[] packed = new byte[((IntArrayList)value).size << 2];
        this.input.readFully(packed, 0, packed.length);
        int[] unpacked = new int[((IntArrayList)value).size];
        int j = 0;
        // big-endian 32-bit values
        for (int k = 0; k < packed.length; k += 4)
          unpacked[(j++)] = (packed[k] << 24 | (packed[(k + 1)] & 0xFF) << 16 | (packed[(k + 2)] & 0xFF) << 8 | packed[(k + 3)] & 0xFF);
        ((IntArrayList)value).items = unpacked;
        break;
      case 76:
        value = new PaletteWidget();
        ((PaletteWidget)value).readState(this);
        break;
      case 90:
        value = new FrameSprite();
        ((FrameSprite)value).load(this);
        break;
      case 68:
        value = new SceneNode();
        ((SceneNode)value).readState(this);
        break;
      case 53:
        value = new DrawableTile();
        ((DrawableTile)value).load(this);
        break;
      case 96:
        value = new CarouselMenu();
        ((CarouselMenu)value).readState(this);
        break;
      case 97:
        value = new ToggleWidget();
        ((ToggleWidget)value).readState(this);
        break;
      case 98:
        value = new ItemListWidget();
        ((ItemListWidget)value).readState(this);
        break;
      }

      localRefs[refIndex] = value;
    } else if (marker != 1) {
      // references count through the parents' objects first, then the local ones
      short objRef = (short)(marker - 2);
      // Null parents are skipped without using indices, e.g. with parents of size 10 and 5, marker
      // 17 gives index 15, which passes the first (15 - 10 = 5) and the second (5 - 5 = 0) and
      // returns localRefs[0].
      for (int pos = 0; pos < this.parentCount; pos++) {
        ObjectGraphReader reader = this.parents[pos];
        if (reader != null) {
          if (objRef < reader.size) {
            return reader.objects[objRef];
          }
          objRef -= reader.size;
        }
      }
      // An index past every range returns null, as marker 1 does.
      if (objRef < this.localCount)
        return this.localRefs[objRef];
    }
    return value;
  }

  // the low bit of each byte marks that another byte follows
  public final short readPackedShort() {
    byte firstByte = this.input.readByte();
    // Each byte gives 7 payload bits above its flag bit, lowest first: bytes 0x05, 0x04 give 2 + 2
    // * 128 = 258. The first byte is signed, so a lone byte yields -64 to 63.
    int value = firstByte >> 1;
    if ((0x1 & firstByte) != 0) {
      byte secondByte = this.input.readByte();
      // The mask drops the new byte's flag bit and keeps the 7 bits already read.
      value = (secondByte << 6 & 0xFFFFFF80) | value & 0x7F;
      if ((secondByte & 1) != 0) {
        int thirdByte = this.input.readByte();
        value = (thirdByte << 13 & 0xFFFFC000) | value & 0x3FFF;
      }
    }

    return (short)value;
  }

  private short[] readShortArray(int count) {
    short[] shorts = new short[count];
    for (int i = 0; i < count; i++) {
      shorts[i] = readPackedShort();
    }
    return shorts;
  }

  public final void initialize()
  {
    this.library.init();
    ResourceStream stream = this.library.reader;
    // Seeks only in state 1; a reader in a later state reads on from the stream's current
    // position.
    if (this.state == 1) {
      stream.seek(this.library.offsets[this.recordIndex]);
    }
    this.input = stream;
    if (this.state == 1) {
      // A nonzero flag gives state 2, which the steps below do not act on; zero gives state 3.
      boolean compact = this.input.readByte() != 0;
      this.state = ((byte)(compact ? 2 : 3));
    }
    int total = 0;
    if (this.state == 3) {
      // The header starts with a count of packed shorts that are skipped, then the top-level and
      // local object counts.
      int skipCount = this.input.readInt();
      for (int i = 0; i < skipCount; i++) {
        readPackedShort();
      }
      total = this.input.readInt();
      this.size = total;
      this.objects = new Object[total];
      this.localCount = this.input.readInt();
      this.localRefs = new Object[this.localCount];
      this.readCount = 0;
      this.loadedCount = 0;
      this.state = 4;
    }
    if (this.state == 4) {
      while (this.loadedCount < total) {
        // Top-level objects also land in localRefs, so later references can reach them.
        this.objects[this.loadedCount] = readObject((byte)0, true);
        this.loadedCount += 1;
      }
      this.nextIndex = 0;
      // Local references are dropped once loading ends; only objects remains.
      this.localRefs = null;
      this.state = 6;
    }
    this.input = null;
    if (forceGc)
      Runtime.getRuntime().gc();
  }
}
