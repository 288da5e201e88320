/**
 * Orders buildings by ascending id, using id subtraction.
 */
public final class BuildingComparator extends ItemComparator
{
    @Override
    public final int compare(final Object o, final Object o2) {
        return ((Building)o).id - ((Building)o2).id;
    }
}
