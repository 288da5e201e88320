public final class BuildingComparator extends ItemComparator
{
    @Override
    public final int compare(final Object o, final Object o2) {
        return ((Building)o).limit - ((Building)o2).limit;
    }
}
