/**
 * A growable list of Object references, compared by identity. add places items at the end and,
 * when the array is full, grows it by a fixed step and copies the old items across. removeElement
 * finds the first identical reference and shifts later items left. get returns null, not an
 * exception, for any index outside 0..size-1.
 */
public final class ObjectList {
    public Object[] elements = null;
    private int capacity;
    private int growth;
    public int size;

    public ObjectList() {
        capacity = 5;
        growth = 1;
        elements = newArray(capacity);
    }

    public ObjectList(int capacity, int growth) {
        this.capacity = capacity;
        this.growth = growth;
        // If capacity is not positive or growth is negative, elements stays null.
        if (this.capacity > 0 && this.growth >= 0) elements = newArray(capacity);
    }

    public final Object get(int i) {
        if (i < 0 || i >= size) return null;
        return elements[i];
    }

    public final void add(Object o) {
        int i = size;
        if (i >= 0 && i <= size) {
            // With the defaults (capacity 5, growth 1), adding a sixth item copies the five items
            // into a new 6-slot array.
            if (size == capacity && growth > 0) {
                int newCap = capacity + growth;
                Object[] old = elements;
                Object[] arr = newArray(newCap);
                elements = arr;
                for (int k = 0; k < size; k++) arr[k] = old[k];
                capacity = newCap;
            }
            // With growth 0, a full list ignores further adds without any error.
            boolean exact = growth == 0 && size == capacity;
            if (!exact) {
                boolean empty = size == 0;
                if (!empty) {
                    int s = size;
                    while (s > i) { elements[s] = elements[s - 1]; s--; }
                }
                elements[i] = o;
                size++;
            }
        }
    }

    public final void removeElement(Object target) {
        int j = 0;
        int index;
        while (true) {
            if (j >= size) { index = -1; break; }
            // Matches with ==, so only the same reference counts, not an equal object.
            if (elements[j] == target) { index = j; break; }
            j++;
        }
        if (index >= 0 && index >= 0 && index < size) {
            while (index < size - 1) {
                elements[index] = elements[index + 1];
                index++;
            }
            size--;
            // Nulls the freed last slot so the array no longer holds the removed reference.
            elements[size] = null;
            return;
        }
    }

    private static Object[] newArray(int capacity) {
        Object[] arr = new Object[capacity];
        for (int i = 0; i < arr.length; i++) arr[i] = null;
        return arr;
    }
}
