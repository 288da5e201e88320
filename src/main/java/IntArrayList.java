public final class IntArrayList
{
    public int[] items;
    public int size;

	private int minGrowth;

	public IntArrayList()
	{
		this.items = null;
		this.size = 0;
		this.minGrowth = 32;
	}

	public IntArrayList(int capacity, int minGrowth)
	{
		this.items = null;
		this.size = 0;

		this.minGrowth = minGrowth;

		// Create initial array.
		if (capacity != 0)
			this.items = new int[capacity];
	}

	/**
	 * Searches from the end and returns the last matching index, or -1 when absent or empty.
	 */
	public final int indexOf(int item)
	{
		int i;

		// Search for item in the array.
		for (i = this.size - 1; i >= 0; --i)
		{
			if (this.items[i] == item)
				break;
		}

		return i;
	}

	public final boolean isEmpty()
	{
		boolean empty;

		if (this.size == 0)
			empty = true;
		else
			empty = false;

		return empty;
	}

	public final int size()
	{
		return this.size;
	}

	public final int add(int item)
	{
		int index;

		index = this.size;
		// Capacity is ensured before the write, because items is null until the first growth.
		this.ensureCapacity(this.size + 1);

		// Copy item to the array.
		this.items[index] = item;
		this.size += 1;

		return index;
	}

	/**
	 * An out-of-range index is ignored. The vacated last slot keeps its old value.
	 */
	public final void removeAt(int index)
	{
		int i;

		// Validate that the index falls in bounds.
		if (index < 0 || index >= this.size)
			return;

		// Update the size.
		if (this.size > 0)
			this.size -= 1;

		// Shift items down by one.
		for (i = index; i < this.size; ++i)
			this.items[i] = this.items[i + 1];
	}

	public final void ensureCapacity(int capacity)
	{
		int currentCapacity;
		int newCapacity;
		int[] newItems;
		int i;

		// Check to see if array needs reallocation.
		currentCapacity = this.capacity();
		if (currentCapacity >= capacity)
			return;

		newCapacity = capacity;
		// Growth is at least minGrowth. From capacity 32 with the default of 32, a request for 33
		// allocates 64; the first add on an empty list allocates 32.
		if ((capacity - currentCapacity) < this.minGrowth)
			newCapacity = currentCapacity + this.minGrowth;

		// Copy the existing items into the larger array.
		newItems = new int[newCapacity];
		for (i = 0; i < this.size; ++i)
			newItems[i] = this.items[i];

		this.items = newItems;
	}

	public final int capacity()
	{
		int capacity;

		if (this.items == null)
			capacity = 0;
		else
			capacity = this.items.length;

		return capacity;
	}
}
