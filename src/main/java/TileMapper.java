/**
 * Maps between story codes and kinds and filters which stories may be offered. pickStory turns a
 * kind and its density percent into a code in one of four bands, and kindOf recovers the kind from
 * such a code; getBand and categoryOf classify codes by fixed ranges. shouldAdd and isRecent test
 * options against the best so far and against recentStories.
 */
public final class TileMapper {
	public IntArrayList recentStories = new IntArrayList(5, 0);
	public byte pendingEvent = 4;
	public int importantCount;
	
	public static byte kindOf(byte var0) {
		byte var1;
		byte var3;
		if((var3 = getBand(var0)) == 0) {
			var1 = 35;
		} else if(var3 == 1) {
			var1 = 50;
		} else if(var3 == 2) {
			var1 = 70;
		} else {
			var1 = 84;
		}
		
		// Code 54 lies in band 1 with base 50, so 5 + (54 - 50) / 2 gives kind 7; results 9 and 10
		// become 13 and 14, and 11 becomes 10, undoing pickStory's offsets.
		var0 = (byte)(5 + (var0 - var1) / 2);
		if((var3 = var0) != 9 && var3 != 10) {
			if(var3 == 11) var0 = (byte)(var3 - 1);
		} else {
			var0 = (byte)(var3 + 4);
		}
		
		return var0;
	}
	
	public static byte categoryOf(byte story) {
		if(story >= 0 && story <= 14) {
			return 0;
		} else if(story >= 15 && story <= 34) {
			return 1;
		} else {
			return (byte)(story != 98 && story != 99 && story != 100 ? (story >= 64 && story <= 66 ? 3 : (story >= 67 && story <= 69 ? 4 : (story == 49 ? 5 : 6))) : 2);
		}
	}
	
	public static byte getBand(byte story) {
		return (byte)(story < 49 ? 0 : (story < 64 ? 1 : (story < 84 ? 2 : 3)));
	}
	
	public final boolean shouldAdd(byte best, byte option, IntArrayList candidates) {
		boolean add = false;
		// A new best is reported when none exists or the option's band is higher, which also
		// empties the list; an equal band only joins the list and a lower band is ignored.
		if(option != -1 && option != best && candidates.indexOf(option) == -1 && !this.isRecent(option)) {
			if(best == -1) {
				add = true;
			} else {
				byte bestBand = getBand(best);
				byte optionBand;
				if((optionBand = getBand(option)) == bestBand) {
					candidates.add(option);
				} else if(optionBand > bestBand) {
					add = true;
					candidates.size = 0;
				}
			}
		}
		
		return add;
	}
	
	public static byte pickStory(byte kind) {
		int percent = CityManager.getInstance().getDensityPercent(kind);
		
		// Higher density picks a lower base: 50 percent is band 1, base 50, while 61 to 79 percent
		// returns -1 with no story.
		final int band = percent < 21 ? 3 : (percent < 41 ? 2 : (percent < 61 ? 1 : (percent < 80 ? -1 : 0)));
		if(band == -1) {
			return -1;
		} else {
			int base = band == 0 ? 35 : (band == 1 ? 50 : (band == 2 ? 70 : 84));
			int offset = kind - 5;
			if(kind != 13 && kind != 14) {
				if(kind == 10) {
					++offset;
				}
			} else {
				offset -= 4;
			}
			
			return (byte)(base + (offset * 2 + RandomUtil.randomInt(0, 1)));
		}
	}
	
	public final boolean isRecent(byte story) {
		boolean shown = this.recentStories.indexOf(story) != -1;
		byte partner = -1;
		boolean result = shown;
		if(!shown && categoryOf(story) == 6) {
			int kind = kindOf(story);
			byte previous;
			byte next;
			// A category 6 story also counts as shown when its partner was: the previous code if
			// it is category 6 of the same kind, else the next code if it is category 6.
			if(((previous = (byte)(story - 1)) < 0 || previous >= 101) || categoryOf(previous) != 6 || kindOf(previous) != kind) {
				if((next = (byte)(story + 1)) >= 0 && next < 101 && categoryOf(next) == 6) {
					partner = next;
				}
			} else {
				partner = previous;
			}
			
			result = this.recentStories.indexOf(partner) != -1;
		}
		
		return result;
	}
}
