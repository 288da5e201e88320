public abstract class ItemComparator {
    /**
     * Compares two items; {@link LinkedSortList#sort} moves o2 before o1
     * while the result is not negative.
     *
     * @param o1 the first item of the comparison
     * @param o2 the second item of comparison
     */
    public abstract int compare(Object o1, Object o2);
}
