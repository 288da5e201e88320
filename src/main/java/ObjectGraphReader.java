import java.util.Vector;

public final class ObjectGraphReader
{
  public NeighbourMask classTable;
  public ResourceStream input;
  public short classIndex;
  public int fieldCount;
  public ObjectGraphReader[] parents;
  private int size;
  public byte state = 0;
  public Object[] objects;
  private Object[] localRefs;
  private int loadedCount;
  private int readCount;
  private int localCount;
  public int nextIndex;
  public static boolean forceGc;
  static { ObjectGraphReader.forceGc = true; }

  public final boolean isReady()
  {
    return this.state == 6;
  }

  public final boolean isLoading() {
    return (this.state != 6) && (this.state != 0);
  }

  public final Object getObjectAt(int index) {
    if (index == -1) {
      index = this.nextIndex++;
    }
    return this.objects[index];
  }

  public final Object get(int index) { return this.getObjectAt(index); }

  public final Object getEntry(int index) { return this.getObjectAt(index); }

  public final Object childAt(int index) { return this.getObjectAt(index); }

  public final Object readObject(byte fallbackType, boolean readTypeFirst)
  {
    short marker = readPackedShort();
    Object value = null;
    if (marker == 0) {
      byte actualType = fallbackType;
      if (readTypeFirst) {
        actualType = this.input.getKind();
      }
      int refIndex = this.readCount++;
      Object[] localRefs = this.localRefs;
      switch (actualType) {
      case 1:
        value = new Boolean(this.input.getKind() != 0); break;
      case 2:
        value = new Byte(this.input.getKind()); break;
      case 3:
        value = new Short(readPackedShort()); break;
      case 5:
        value = new Integer(this.input.getCount()); break;
      case 33:
        value = new Bytes();
        ((Bytes)value).compressed = (this.input.getKind() != 0);
        short readLen = readPackedShort();
        if (((Bytes)value).compressed) {
          readPackedShort();
          ((Bytes)value).data = new byte[((Bytes)value).data.length];
          this.input.readFully(((Bytes)value).data, 0, ((Bytes)value).data.length);
          this.input.getCount();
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
        ((BitmapLoader)value).onFrame(this); break;
      case 83:
        value = new StateHolder();
        String string;
        switch (this.input.getCount())
        {
        case 0:
          string = "audio/x-wav";
          break;
        case 1:
          string = "audio/midi";
          break;
        case 2:
          string = "Undefined";
          break;
        case 3:
          string = "audio/vnd.qcelp";
          break;
        case 4:
          string = "audio/aac";
          break;
        case 5:
          string = "audio/x-tone-seq";
          break;
        case 6:
          string = "application/x-smaf";
          break;
        case 7:
          string = "text/x-imelody";
          break;
        case 8:
          string = "audio/mpeg";
          break;
        case 9:
          string = "Undefined";
          break;
        case 10:
          string = "audio/amr";
          break;
        case 11:
          string = "Undefined";
          break;
        case 12:
          string = "Undefined";
          break;
        default:
          string = "Undefined";
        }

        ((StateHolder)value).state = new Resource();
        ((StateHolder)value).state.type = string;
        Resource theResource = ((StateHolder)value).state;
        ByteData tempHolder = theResource.data;
        tempHolder.data = new byte[this.input.getCount()];
        this.input.readFully(tempHolder.data, 0, tempHolder.data.length);
        theResource.data = tempHolder;
        break;
      case 52: {
        int idx = readPackedShort();
        value = readShortArray(idx << 3);
        break;
      }
      case 89: {
        int idx = readPackedShort();
        value = readShortArray(idx);
        break;
      }
      case 41: {
        value = new ByteData();
        int idx = this.input.getCount();
        ((ByteData)value).data = new byte[idx];
        this.input.readFully(((ByteData)value).data, 0, ((ByteData)value).data.length);
        break;
      }
      case 88:
        value = new PixelBuffer2();
        ((PixelBuffer2)value).readFields(this);
        break;
      case 91:
        value = new AnimatedImage();
        ((AnimatedImage)value).onFrame(this);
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
        ((ChildGroup)value).total = this.input.getCount();
        ((ChildGroup)value).paused = (this.input.getKind() != 0);
        ((ChildGroup)value).scale = this.input.getCount();
        Vector children = ((ChildGroup)value).children;
        int childCount = this.input.getCount();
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
        this.input.getCount();
        ((TextLayout)value).header = new byte[17];
        this.input.readFully(((TextLayout)value).header, 0, ((TextLayout)value).header.length);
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
        if ((((CityRef)value).layout instanceof TextLayout)) {
          ((CityRef)value).sheet.frameData = ((TextLayout)((CityRef)value).layout).charTable;
        }
        break;
      case 93:
        value = new IntArrayList();
        ((IntArrayList)value).size = this.input.getCount();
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
      for (int pos = 0; pos < this.fieldCount; pos++) {
        ObjectGraphReader reader = this.parents[pos];
        if (reader != null) {
          if (objRef < reader.size) {
            return reader.objects[objRef];
          }
          objRef -= reader.size;
        }
      }
      if (objRef < this.localCount)
        return this.localRefs[objRef];
    }
    return value;
  }

  // the low bit of each byte marks that another byte follows
  private short readPackedShort() {
    byte firstByte = this.input.getKind();
    int currentKind = firstByte >> 1;
    if ((0x1 & firstByte) != 0) {
      byte secondByte = this.input.getKind();
      currentKind = (secondByte << 6 & 0xFFFFFF80) | currentKind & 0x7F;
      if ((secondByte & 1) != 0) {
        int thirdByte = this.input.getKind();
        currentKind = (thirdByte << 13 & 0xFFFFC000) | currentKind & 0x3FFF;
      }
    }

    return (short)currentKind;
  }

  public final short readShort() {
    return readPackedShort();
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
    this.classTable.init();
    ResourceStream stream = this.classTable.reader;
    if (this.state == 1) {
      stream.seek(this.classTable.offsets[this.classIndex]);
    }
    this.input = stream;
    if (this.state == 1) {
      boolean compact = this.input.getKind() != 0;
      this.state = ((byte)(compact ? 2 : 3));
    }
    int total = 0;
    if (this.state == 3) {
      int skipCount = this.input.getCount();
      for (int i = 0; i < skipCount; i++) {
        readPackedShort();
      }
      total = this.input.getCount();
      this.size = total;
      this.objects = new Object[total];
      this.localCount = this.input.getCount();
      this.localRefs = new Object[this.localCount];
      this.readCount = 0;
      this.loadedCount = 0;
      this.state = 4;
    }
    if (this.state == 4) {
      while (this.loadedCount < total) {
        this.objects[this.loadedCount] = readObject((byte)0, true);
        this.loadedCount += 1;
      }
      this.nextIndex = 0;
      this.localRefs = null;
      this.state = 6;
    }
    this.input = null;
    if (forceGc)
      Runtime.getRuntime().gc();
  }
}
