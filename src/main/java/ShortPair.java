/** A pair of shorts: a road neighbour's direction and the tile topology it takes. */
public final class ShortPair {
	public short first;
	public short second;

	public ShortPair() {
	}

	public ShortPair(short first, short second) {
		this.first = first;
		this.second = second;
	}
}
