import java.io.IOException;
import java.io.InputStream;

/**
 * Loads localized string tables from resources. parseHeader must run first: it reads the
 * big-endian header that sizes every table, language and group, and keeps table 0's strings in
 * memory. loadTable reads a table's offsets and text into its group's shared buffers, which hold
 * one table at a time. findString maps a global id to a slice of those buffers, and setLanguage
 * rereads the loaded language-dependent tables and the character map.
 */
public final class TileLoader {

	public static short[] charMap;
	public static String[] langCodes;
	/**
	 * Text bytes per group; the tables of one group share one buffer.
	 */
	private static byte[][] groupText;
	/**
	 * String start offsets per group; entry k+1 minus entry k is the byte length of string k.
	 */
	private static short[][] groupOffsets;
	private static byte[] tableGroup;
	/**
	 * Top two bits of each table's header byte; 0x40 makes the table always come from language 0.
	 */
	private static byte[] tableFlags;
	/**
	 * Mode 0 reads every table from one file per language, skipping earlier tables; mode 1 reads
	 * one file per table.
	 */
	private static byte loadMode;
	private static short[][] tableSizes;
	private static short[] stringCounts;
	private static short[] groupTextSizes;
	private static short[] groupOffsetCounts;
	private static byte[] loadedTable;
	private static byte[] langEncodings;
	private static int charMapBits;
	private static byte[] langParams;
	public static byte language;
	private static byte[] readBuffer;
	private static boolean reloading;

	static {
		reloading = false;
		readBuffer = new byte[2];
		language = 0;
	}

	/**
	 * Discards bytes one at a time and returns how many were skipped before the stream ended.
	 */
	private static int skipBytes(InputStream stream, int count) throws IOException {
		for (int k = 0; k < count; k++) {
			if (stream.read() == -1) {
				return k;
			}
		}
		return count;
	}

	/**
	 * True only when the group's buffer exists and currently holds this table.
	 */
	private static boolean isLoaded(int table) {
		int group = tableGroup[table];
		if (groupText[group] != null && loadedTable[group] == table) {
			return true;
		}
		return false;
	}

	public static int loadTable(int table) {
		// reloading forces a reread during setLanguage even when the table is already in place.
		if (isLoaded(table) && !reloading) {
			return stringCounts[table];
		}
		
		InputStream stream = null;
		try {
			byte lang;
			int i;
			
			if ((tableFlags[table] & 0x40) == 0) {
				lang = language;
			} else {
				lang = 0;
			}
			
			if (loadMode == 0) {
				stream = System.out.getClass().getResourceAsStream(new StringBuffer().append("/t_").append(langCodes[lang]).toString());
				// Each earlier table takes 2 × (count + 1) offset bytes plus its text size; for
				// example, 10 strings with 300 text bytes skip 322 bytes. Tables flagged 0x40 are
				// skipped only in language 0's file, since no other file contains them.
				for (int k = 1; k < table; k++) {
					if ((tableFlags[k] & 0x40) == 0 || lang == 0) {
						skipBytes(stream, (stringCounts[k] + 1 << 1) + (tableSizes[lang][k] & '\uffff'));
					}
				}
			} else if (loadMode == 1) {
				stream = System.out.getClass().getResourceAsStream(new StringBuffer().append("/t_").append(langCodes[lang]).append(table).toString());
			}
			
			int group = tableGroup[table];
			if (groupOffsets[group] == null) {
				groupOffsets[group] = new short[groupOffsetCounts[group]];
			}
			
			// count + 1 offsets are read, so the end of the last string is known.
			for (int k = 0; k < stringCounts[table] + 1; k++) {
				readBuffer[0] = (byte) stream.read();
				readBuffer[1] = (byte) stream.read();
				groupOffsets[group][k] = readShort(readBuffer, 0);
			}
			
			if (groupText[group] == null) {
				groupText[group] = new byte[groupTextSizes[group] & '\uffff'];
			}
			
			byte[] buffer = groupText[group];
			int size = tableSizes[lang][table] & '\uffff';
			int k = 0;
			// Reading stops at this table's size for the language or at the end of the stream,
			// whichever comes first.
			while (k < size && (i = stream.read()) != -1) {
				buffer[k] = (byte) i;
				k++;
			}
			
			loadedTable[group] = (byte) table;
			stream.close();
		} catch (IOException e) {
		}
		
		return stringCounts[table];
	}

	public static void clearTableGroup() {
		// Frees both buffers of table 12's group, so its next loadTable allocates and reads them
		// again.
		groupText[tableGroup[12]] = null;
		groupOffsets[tableGroup[12]] = null;
	}

	public static int parseHeader(byte[] header) {
		// Only header version 1 is accepted; any other version returns 0 languages and leaves the
		// tables unset.
		if (header[0] != 1) {
			return 0;
		}
		
		loadMode = header[1];
		charMapBits = (header[2] & 0xff) << 16 | (header[3] & 0xff) << 8 | header[4] & 0xff;
		int firstTableCount = readShort(header, 5);
		byte numLangs = header[7];
		byte numGroups = header[8];
		int offset = 10;
		// The header stores the group and table counts minus one.
		int groupCount = numGroups + 1;
		int tableCount = header[9] + 1;
		
		langEncodings = new byte[numLangs];
		langCodes = new String[numLangs];
		langParams = new byte[numLangs];
		stringCounts = new short[tableCount];
		tableFlags = new byte[tableCount];
		tableGroup = new byte[tableCount];
		tableSizes = new short[numLangs][tableCount];
		groupTextSizes = new short[tableCount];
		groupOffsetCounts = new short[tableCount];
		loadedTable = new byte[tableCount];
		groupText = new byte[groupCount][];
		groupOffsets = new short[groupCount][];
		
		stringCounts[0] = (short) firstTableCount;
		int totalOffsets = (short) (firstTableCount + 1);
		
		for (int i = 0; i < numLangs; i++) {
			// Each language entry is a 5-byte code, an encoding byte and a parameter byte,
			// followed by table 0's offsets when that table has strings.
			langCodes[i] = new String(header, offset, 5).trim();
			int off = offset + 5;
			int off2 = off + 1;
			langEncodings[i] = header[off];
			offset = off2 + 1;
			langParams[i] = header[off2];
			
			if (firstTableCount > 0) {
				if (groupOffsets[0] == null) {
					groupOffsets[0] = new short[numLangs * totalOffsets];
				}
				// Language i's offsets for table 0 start at i × (count + 1) in one shared array.
				for (int j = 0; j < totalOffsets; j++) {
					groupOffsets[0][i * totalOffsets + j] = readShort(header, offset);
					offset += 2;
				}
			}
		}
		
		if (firstTableCount > 0) {
			// The last offset of the last language marks the end of all table 0 text, so that many
			// bytes are copied.
			int totalSize = groupOffsets[0][numLangs * totalOffsets - 1];
			groupText[0] = new byte[totalSize];
			System.arraycopy(header, offset, groupText[0], 0, totalSize);
			offset += totalSize;
		}
		
		for (int i = 1; i < tableCount; i++) {
			// Each later table has a byte whose top two bits are flags and whose low six bits are
			// the group, then a string count, then one text size per language.
			tableFlags[i] = (byte) (header[offset] & 0xc0);
			tableGroup[i] = (byte) (header[offset] & 0x3f);
			offset++;
			
			stringCounts[i] = readShort(header, offset);
			offset += 2;
			
			// Group buffers are sized for the largest table that may fill them, measured by most
			// strings and longest text in any language.
			if (stringCounts[i] + 1 > groupOffsetCounts[tableGroup[i]]) {
				groupOffsetCounts[tableGroup[i]] = (short) (stringCounts[i] + 1);
			}
			
			for (int j = 0; j < numLangs; j++) {
				tableSizes[j][i] = readShort(header, offset);
				if ((tableSizes[j][i] & '\uffff') > (groupTextSizes[tableGroup[i]] & '\uffff')) {
					groupTextSizes[tableGroup[i]] = tableSizes[j][i];
				}
				offset += 2;
			}
		}
		
		if (langEncodings[language] > 1) {
			loadCharMap(langEncodings[language]);
		}
		
		return numLangs;
	}

	public static PackedString findString(int id) {
		int table = -1;
		int totalStrings = 0;
		
		// Tables are numbered in sequence, so the id is found from running totals; for example,
		// counts 5 and 10 put id 7 in table 1 at index 2.
		for (int i = 0; i < stringCounts.length; i++) {
			totalStrings += stringCounts[i];
			if (id < totalStrings) {
				table = i;
				break;
			}
		}
		
		int offsetIndex = id - (totalStrings - stringCounts[table]);
		byte groupIndex = tableGroup[table];
		PackedString packedString = new PackedString();
		packedString.data = groupText[groupIndex];
		// The group buffers must already hold this table through loadTable, because findString
		// reads whatever table is there.
		packedString.offset = groupOffsets[groupIndex][offsetIndex] & '\uffff';
		packedString.length = (short) ((groupOffsets[groupIndex][offsetIndex + 1] & '\uffff') - (groupOffsets[groupIndex][offsetIndex] & '\uffff'));
		
		byte encoding = langEncodings[language];
		// Any flag bit forces encoding 0, which halves the byte length; for example, 12 bytes give
		// 6.
		if ((tableFlags[table] & ~0x3f) != 0) {
			encoding = 0;
		}
		
		if (encoding == 0) {
			packedString.length >>= 1;
		}
		
		packedString.flags = encoding;
		return packedString;
	}

	public static boolean setLanguage(int langId) {
		byte oldLang = language;
		// An out-of-range id, or no parsed header, leaves the language unchanged, so the result is
		// true only if langId was already current.
		if (langCodes != null && langId >= 0 && langId < langCodes.length) {
			language = (byte) langId;
		}
		
		if (language != oldLang) {
			// Only tables that are loaded and not fixed to language 0 are reread.
			reloading = true;
			for (int i = 1; i < tableGroup.length; i++) {
				if (isLoaded(i) && (tableFlags[i] & 0x40) == 0) {
					loadTable(i);
				}
			}
			reloading = false;
			
			// The character map is reloaded only when the encoding changes to one above 1.
			if (langEncodings[language] != langEncodings[oldLang] && langEncodings[language] > 1) {
				loadCharMap(langEncodings[language]);
			}
		}
		
		return language == langId;
	}

	public static short readShort(byte[] array, int offset) {
		// Big-endian: for example, bytes 0x01 and 0x2C give 300. Values above 0x7FFF come out
		// negative, which is why callers mask with 0xffff.
		return (short) ((array[offset] & 0xff) << 8 | array[offset + 1] & 0xff);
	}

	private static void loadCharMap(byte encoding) {
		int mapIndex = 0;
		// Maps are stored in order for each set bit from 1 upward; for example, with bits 1 and 3
		// set, encoding 4's map is at index 2.
		for (int i = 1; i < encoding; i++) {
			if ((charMapBits & 1 << i) != 0) {
				mapIndex++;
			}
		}
		
		if (charMap == null) {
			charMap = new short[128];
		}
		
		try {
			InputStream stream = System.out.getClass().getResourceAsStream("/charmap");
			// Each map is 128 shorts, or 256 bytes, hence the shift by 8.
			skipBytes(stream, mapIndex << 8);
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
