import java.io.IOException;
import java.io.InputStream;

public final class TileLoader {

	public static short[] charMap;
	public static String[] langCodes;
	private static byte[][] tileData;
	private static short[][] tileOffsets;
	private static byte[] tileGroup;
	private static byte[] tileFlags;
	private static byte loadMode;
	private static short[][] langOffsets;
	private static short[] tileCounts;
	private static short[] maxOffsets;
	private static short[] groupSizes;
	private static byte[] loadedIndex;
	private static byte[] langFlags;
	private static int headerFlags;
	private static byte[] langParams;
	public static byte language;
	private static byte[] readBuffer;
	private static boolean reloading;

	static {
		reloading = false;
		readBuffer = new byte[2];
		language = 0;
	}

	private static int skipBytes(InputStream stream, int count) throws IOException {
		for (int k = 0; k < count; k++) {
			if (stream.read() == -1) {
				return k;
			}
		}
		return count;
	}

	private static boolean isLoaded(int state) {
		int n = tileGroup[state];
		if (tileData[n] != null && loadedIndex[n] == state) {
			return true;
		}
		return false;
	}

	public static int loadTile(int tileId) {
		if (isLoaded(tileId) && !reloading) {
			return (int) tileCounts[tileId];
		}
		
		InputStream stream = null;
		try {
			byte lang;
			int i;
			
			if ((tileFlags[tileId] & 0x40) == 0) {
				lang = language;
			} else {
				lang = 0;
			}
			
			if (loadMode == 0) {
				stream = System.out.getClass().getResourceAsStream(new StringBuffer().append("/t_").append(langCodes[lang]).toString());
                InputStream stream2 = stream;
				for (int k = 1; k < tileId; k++) {
					if ((tileFlags[k] & 0x40) == 0 || lang == 0) {
						skipBytes(stream2, (int) (tileCounts[k] + 1 << 1) + (langOffsets[lang][k] & '\uffff'));
					}
				}
			} else if (loadMode == 1) {
				stream = System.out.getClass().getResourceAsStream(new StringBuffer().append("/t_").append(langCodes[lang]).append(tileId).toString());
			}
			
			int m = tileGroup[tileId];
			if (tileOffsets[m] == null) {
				tileOffsets[m] = new short[groupSizes[m]];
			}
			
			for (int k = 0; k < tileCounts[tileId] + 1; k++) {
				readBuffer[0] = (byte) stream.read();
				readBuffer[1] = (byte) stream.read();
				tileOffsets[m][k] = readShort(readBuffer, 0);
			}
			
			if (tileData[m] == null) {
				tileData[m] = new byte[(int) maxOffsets[m] & '\uffff'];
			}
			
			byte[] buffer = tileData[m];
			int cnt = (int) langOffsets[lang][tileId] & '\uffff';
			int k = 0;
            InputStream stream2 = stream;
			while (k < cnt && (i = stream2.read()) != -1) {
				buffer[k] = (byte) i;
				k++;
			}
			
			loadedIndex[m] = (byte) tileId;
			stream.close();
		} catch (IOException e) {
		}
		
		return tileCounts[tileId];
	}

	public static void clearTileGroup() {
		tileData[tileGroup[12]] = null;
		tileOffsets[tileGroup[12]] = null;
	}

	public static int parseHeader(byte[] header) {
		if (header[0] != 1) {
			return 0;
		}
		
		loadMode = header[1];
		headerFlags = ((int) header[2] & 0xff) << 16 | ((int) header[3] & 0xff) << 8 | (int) header[4] & 0xff;
		int initialTileCount = (int) readShort(header, 5);
		byte numLangs = header[7];
		byte numGroups = header[8];
		int offset = 10;
		int groupCount = numGroups + 1;
		int tileCount = header[9] + 1;
		
		langFlags = new byte[numLangs];
		langCodes = new String[numLangs];
		langParams = new byte[numLangs];
		tileCounts = new short[tileCount];
		tileFlags = new byte[tileCount];
		tileGroup = new byte[tileCount];
		langOffsets = new short[numLangs][tileCount];
		maxOffsets = new short[tileCount];
		groupSizes = new short[tileCount];
		loadedIndex = new byte[tileCount];
		tileData = new byte[groupCount][];
		tileOffsets = new short[groupCount][];
		
		tileCounts[0] = (short) initialTileCount;
		int totalOffsets = (short) (initialTileCount + 1);
		
		for (int i = 0; i < numLangs; i++) {
			langCodes[i] = new String(header, offset, 5).trim();
			int off = offset + 5;
			byte[] langFlagsArr = langFlags;
			int off2 = off + 1;
			langFlagsArr[i] = (byte) header[off];
			byte[] langParamsArr = langParams;
			offset = off2 + 1;
			langParamsArr[i] = (byte) header[off2];
			
			if (initialTileCount > 0) {
				if (tileOffsets[0] == null) {
					tileOffsets[0] = new short[numLangs * totalOffsets];
				}
				for (int j = 0; j < totalOffsets; j++) {
					tileOffsets[0][i * totalOffsets + j] = readShort(header, offset);
					offset += 2;
				}
			}
		}
		
		if (initialTileCount > 0) {
			int totalSize = (int) tileOffsets[0][numLangs * totalOffsets - 1];
			tileData[0] = new byte[totalSize];
			System.arraycopy(header, offset, tileData[0], 0, totalSize);
			offset += totalSize;
		}
		
		for (int i = 1; i < tileCount; i++) {
			tileFlags[i] = (byte) (header[offset] & 0xc0);
			tileGroup[i] = (byte) (header[offset] & 0x3f);
			offset++;
			
			tileCounts[i] = readShort(header, offset);
			offset += 2;
			
			if (tileCounts[i] + 1 > (int) groupSizes[tileGroup[i]]) {
				groupSizes[tileGroup[i]] = (short) (tileCounts[i] + 1);
			}
			
			for (int j = 0; j < numLangs; j++) {
				langOffsets[j][i] = readShort(header, offset);
				if (((int) langOffsets[j][i] & '\uffff') > ((int) maxOffsets[tileGroup[i]] & '\uffff')) {
					maxOffsets[tileGroup[i]] = langOffsets[j][i];
				}
				offset += 2;
			}
		}
		
		if (langFlags[language] > 1) {
			loadCharMap(langFlags[language]);
		}
		
		return numLangs;
	}

	public static PackedString findTile(int tileId) {
		int size = -1;
		int totalTiles = 0;
		
		for (int i = 0; i < tileCounts.length; i++) {
			totalTiles += tileCounts[i];
			if (tileId < totalTiles) {
				size = i;
				break;
			}
		}
		
		int offsetIndex = tileId - (totalTiles - tileCounts[size]);
		byte groupIndex = tileGroup[size];
		PackedString packedString = new PackedString();
		packedString.data = tileData[groupIndex];
		packedString.offset = (int) tileOffsets[groupIndex][offsetIndex] & '\uffff';
		packedString.length = (short) (((int) tileOffsets[groupIndex][offsetIndex + 1] & '\uffff') - ((int) tileOffsets[groupIndex][offsetIndex] & '\uffff'));
		
		byte length = langFlags[language];
		if ((tileFlags[size] & ~0x3f) != 0) {
			length = 0;
		}
		
		if (length == 0) {
			packedString.length >>= 1;
		}
		
		packedString.flags = length;
		return packedString;
	}

	public static boolean setLanguage(int langId) {
		byte oldLang = language;
		if (langCodes != null && langId >= 0 && langId < langCodes.length) {
			language = (byte) langId;
		}
		
		if (language != oldLang) {
			reloading = true;
			for (int i = 1; i < tileGroup.length; i++) {
				if (isLoaded(i) && (tileFlags[i] & 0x40) == 0) {
					loadTile(i);
				}
			}
			reloading = false;
			
			if (langFlags[language] != langFlags[oldLang] && langFlags[language] > 1) {
				loadCharMap(langFlags[language]);
			}
		}
		
		return language == langId;
	}

	public static short readShort(byte[] array, int offset) {
		return (short) (((int) array[offset] & 0xff) << 8 | (int) array[offset + 1] & 0xff);
	}

	private static void loadCharMap(byte param) {
		int bitCount = 0;
		for (int i = 1; i < param; i++) {
			if ((headerFlags & 1 << i) != 0) {
				bitCount++;
			}
		}
		
		if (charMap == null) {
			charMap = new short[128];
		}
		
		try {
			InputStream stream = System.out.getClass().getResourceAsStream("/charmap");
			skipBytes(stream, bitCount << 8);
			for (int i = 0; i < 128; i++) {
				readBuffer[0] = (byte) stream.read();
				readBuffer[1] = (byte) stream.read();
				charMap[i] = readShort(readBuffer, 0);
			}
			stream.close();
		} catch (IOException e) {
		}
	}
}
