/**
 * values[0] is current and values[1] the last committed value; the trend tests compare the two.
 */
public class ValueTracker
{
	/** Descriptor for the data being managed. */
	public byte kind;
	/** Current and previous values. */
	public int[] values;

	/** Creates an empty data object with the specified descriptor. */
	public ValueTracker(byte dataType)
	{
		this.values = new int[2];
		this.kind = dataType;
	}

	/** Gets a value indicating whether the value was increasing. */
	public boolean isIncreasing()
	{
		return (this.values[0] > this.values[1]);
	}

	/** Gets a value indicating whether the value was decreasing. */
	public boolean isDecreasing()
	{
		return (this.values[0] < this.values[1]);
	}

	/** Sets the current value. */
	public void setValue(int value)
	{
		this.values[0] = value;

		CityModel model;
		// Kind 0 also raises the city's peak population, and skips that when no city is loaded.
		if (this.kind == 0)
		{
			model = ((GameMain)simcitydeluxe.game.main).state.cityStart.city;
			if (model != null)
			{
				Tally tally = model.map.statistics;
				if (value > tally.peakPopulation)
					tally.peakPopulation = value;
			}
		}
	}

	/** Gets the current value. */
	public int getValue()
	{
		return this.values[0];
	}

	/** Sets the current value. */
	public void assign(int value)
	{
		this.setValue(value);
	}

	/** Stores the current value as the previous one. */
	public void commit()
	{
		this.values[1] = this.values[0];
	}

	public static ShortString encodeString(String value)
	{
		int i;

		// Allocate a new array of chars for Java.
		char[] chars = value.toCharArray();
		// One extra slot holds the 0 terminator. Chars above 0x7FFF become negative shorts;
		// decodeString casts them back to the same char.
		short[] data = new short[chars.length + 1];

		// Copy over array of Java chars to short chars.
		for (i = 0; i < chars.length; ++i)
			data[i] = (short)chars[i];

		// Append null terminator.
		data[data.length-1] = 0;

		// Instantiate a string from data.
		return new ShortString(data);
	}

	/** Gets the length of the specified short array. */
	public static int lengthOf(short[] s)
	{
		// s must contain a 0; the scan has no length bound.
		int i;

		// Search for terminating character.
		for (i = 0; s[i] != 0; ++i)
		{
		}

		return i;
	}

	/** Copies short integers from one array to another, stopping after a null. */
	public static void copyShorts(short[] targetArray, short[] sourceArray, int index, int start, int count)
	{
		int i;

		// Perform the copy.
		for (i = 0; i < count; ++i)
		{
			targetArray[index + i] = sourceArray[start + i];

			// Terminate the copy at null characters.
			if (sourceArray[start + i] == 0)
				break;
		}
	}

	/** Converts a short string into a Java string. */
	public static String decodeString(ShortString source)
	{
		char[] chars;
		int i;
		int count;

		count = lengthOf(source.chars);

		// Load string data into an array of Java chars.
		chars = new char[count];
		for (i = 0; i < count; ++i)
			chars[i] = (char)source.chars[i];

		// Instantiate a string from chars.
		return new String(chars);
	}

	/**
	 * Needs 2 * length bytes from index and returns the next free index. 'A' writes 0x00 then
	 * 0x41.
	 */
	public static int writeChars(String value, byte[] destination, int index)
	{
		int length;
		char character;
		int i;
		length = value.length();

		// Write all characters as 16-bit big endian pairs.
		for (i = 0; i < length; ++i)
		{
			character = value.charAt(i);
			destination[index++] = (byte)(character >>> 8);
			destination[index++] = (byte)character;
		}

		return index;
	}

	public ValueTracker()
	{
	}
}
