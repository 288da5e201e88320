// يُقدِّم وظائف مفيدة للتعامل مع الأعداد العشوائية في اللعبة
public final class RandomUtil {
	static {
		// جدول جيب لربع دائرة (0 إلى 90 درجة) بمقياس 1024، لا يُحفظ بعد بنائه
		int[] sineTable = {
			0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
			178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
			350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
			512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
			658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
			784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
			887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
			962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
			1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
			1024
		};
	}

	// يولّد عددًا عشوائيًا بين قيمتين دنيا وعُليا
	public static short randomShort(short min, short max) {
		// إذا كان المعلمتان متساويتين، فيُعيد أحدهما
		if (max == min) {
			return min;
		}
		
		// The result is inclusive of both ends. This path yields at most 32767 before the modulo,
		// so wider spans are not fully covered.
		return (short) (min + nextRandom(true) % (max - min + 1));
	}

	// يولّد عددًا عشوائيًا بين قيمتين دنيا وعُليا
	public static int randomInt(int min, int max) {
		// إذا كان المعلمتان متساويتين، فيُعيد أحدهما
		if (max == min) {
			return min;
		}
		
		return min + nextRandom(false) % (max - min + 1);
	}

	// يولّد عددًا عشوائيًا بمولد خطي متطابق ويحدّث البذرة
	private static int nextRandom(boolean fifteenBit) {
		// The seed lives in shared game state, so every call from either method advances the same
		// sequence.
		int lastRandom = simcitydeluxe.game.seed;
		int random;
		
		if (!fifteenBit) {
			// الحساب بـ long وأخذ النصف الأعلى
			long next = lastRandom * 214013L + 2531011L;
			// The high 32 bits of the 64-bit product are masked to non-negative, which keeps the
			// modulo in randomInt non-negative.
			random = (int) (next >> 32) & 2147483647;
			simcitydeluxe.game.seed = (int) next;
		}
		else {
			// الحساب بـ int وأخذ 15 بتًا من البت 16
			int next = lastRandom * 214013 + 2531011;
			// The 32-bit result wraps on overflow. Bits 16 to 30 give 0 to 32767.
			random = next >> 16 & 32767;
			simcitydeluxe.game.seed = next;
		}
		
		return random;
	}

	// يحسب القيمة المطلقة لـ i
	public static int absValue(int i) {
		return i < 0 ? -i : i;
	}
}
