/**
 * Linear congruential generator returning shorts within an inclusive range, advancing a public
 * seed each draw.
 */
public final class RandomSource {
	public int seed;

	public RandomSource() {
		this.seed = 0;
	}

	public final short nextRandom(short min, short max) {
		// Equal bounds return min without advancing the seed.
		if (max == min) {
			return min;
		}

		this.seed = this.seed * 214013 + 2531011;
		// Bits 16 to 30 of the seed give 0 to 32767, reduced modulo the range width.
		return (short) (min + (this.seed >> 16 & 0x7fff) % (max - min + 1));
	}
}
