public final class TileMapper {
	public IntArrayList buffer = new IntArrayList(5, 0);
	public byte level = 4;
	public int lastValue;
	
	public static byte getTileRow(byte var0) {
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
		
		var0 = (byte)(5 + (var0 - var1) / 2);
		if((var3 = var0) != 9 && var3 != 10) {
			if(var3 == 11) var0 = (byte)(var3 - 1);
		} else {
			var0 = (byte)(var3 + 4);
		}
		
		return var0;
	}
	
	public static byte getTerrainKind(byte var0) {
		if(var0 >= 0 && var0 <= 14) {
			return 0;
		} else if(var0 >= 15 && var0 <= 34) {
			return 1;
		} else {
			return (byte)(var0 != 98 && var0 != 99 && var0 != 100 ? (var0 >= 64 && var0 <= 66 ? 3 : (var0 >= 67 && var0 <= 69 ? 4 : (var0 == 49 ? 5 : 6))) : 2);
		}
	}
	
	public static byte getBand(byte var0) {
		return (byte)(var0 < 49 ? 0 : (var0 < 64 ? 1 : (var0 < 84 ? 2 : 3)));
	}
	
	public final boolean shouldAdd(byte var1, byte var2, IntArrayList var3) {
		boolean var4 = false;
		if(var2 != -1 && var2 != var1 && var3.indexOf(var2) == -1 && !this.hasNeighborConnection(var2)) {
			if(var1 == -1) {
				var4 = true;
			} else {
				byte var5 = getBand(var1);
				byte var6;
				if((var6 = getBand(var2)) == var5) {
					var3.add(var2);
				} else if(var6 > var5) {
					var4 = true;
					var3.size = 0;
				}
			}
		}
		
		return var4;
	}
	
	public static byte getRandomTile(byte var0) {
		int var1 = CityManager.getInstance().getDensityPercent(var0);
		
		final int barrierGroup = var1 < 21 ? 3 : (var1 < 41 ? 2 : (var1 < 61 ? 1 : (var1 < 80 ? -1 : 0)));
		if(barrierGroup == -1) {
			return -1;
		} else {
			int base = barrierGroup == 0 ? 35 : (barrierGroup == 1 ? 50 : (barrierGroup == 2 ? 70 : 84));
			int offset = var0 - 5;
			if(var0 != 13 && var0 != 14) {
				if(var0 == 10) {
					++offset;
				}
			} else {
				offset -= 4;
			}
			
			return (byte)(base + (offset * 2 + RandomUtil.randomInt(0, 1)));
		}
	}
	
	public final boolean hasNeighborConnection(byte var1) {
		boolean var2 = this.buffer.indexOf(var1) != -1;
		byte var3 = -1;
		boolean var4 = var2;
		if(!var2 && getTerrainKind(var1) == 6) {
			int var5 = getTileRow(var1);
			byte var6;
			byte var7;
			if(((var6 = (byte)(var1 - 1)) < 0 || var6 >= 101) || getTerrainKind(var6) != 6 || getTileRow(var6) != var5) {
				if((var7 = (byte)(var1 + 1)) >= 0 && var7 < 101 && getTerrainKind(var7) == 6) {
					var3 = var7;
				}
			} else {
				var3 = var6;
			}
			
			var4 = this.buffer.indexOf(var3) != -1;
		}
		
		return var4;
	}
}
