// يمثل عنصرًا يحسب متوسط تأثير مناطق البناء
public final class AverageInfluence extends ZoneScorer {
	// الوضع الحالي لحساب المتوسط
	private byte mode;


	// يُنشئ العنصر بوضع حساب المتوسط
	public AverageInfluence(byte kind, byte mode, int scale, boolean allZones) {
		super(kind, scale, allZones);
		this.mode = mode;
	}

	// يحسب القيمة من مباني المدينة
	public final void evaluate(BuildingGrid map, SortedSpriteList entities) {
		super.evaluate(map, entities);
		
		// المتوسط يُحسب فقط للوضعين 1 و2
		if (mode <= 0 || mode > 2) {
			return;
		}
		
		// نحسب المتوسط باستخدام مجموع وعدد الإدخالات
		int total = 0;
		int count = 0;
		
		// Mode 1 reads axis 0 and mode 2 reads axis 1. This is the same mapping that scoreCell
		// uses for supplyPercent.
		byte axis = (byte) (mode - 1);
		
		DataHolder cursor = new DataHolder(entities);
		Entity ent;
		CityBuilding building;
		
		while (cursor.data.hasNext()) {
			if (!(ent = (Entity) cursor.data.next()).isBuilding()) {
				continue;
			}
			
			building = (CityBuilding) ent;
			// Zoned buildings are skipped, so only unzoned buildings with a negative value on the
			// axis enter the average.
			if (building.isZoned() == true) {
				continue;
			}
			
			// تُحتسب فقط المباني ذات القيمة السالبة على هذا المحور
			if (building.getValue(axis) < 0) {
				total += building.getPercent(axis);
				count++;
			}
		}
		
		// لو العدد أكبر من صفر، نحسب المتوسط النهائي
		if (count > 0) {
			// Integer division truncates, so a total of 250 over 3 buildings adds 83. If no
			// building matched, nothing is added.
			accumulate(total / count);
		}
	}

	// يضيف قيمة المبنى حسب الوضع
	public final void scoreCell(Building bldg) {
		int value = 0;
		
		switch (mode) {
			case 0: {
				value = ((ZoneBuildingA) bldg).score;
				break;
			}
			case 1:
			case 2: {
				value = bldg.supplyPercent[(byte) (mode - 1)];
				break;
			}
			default: {
				break;
			}
		}
		
		accumulate(value);
	}

	// يحسب النتيجة النهائية بعد انتهاء المرور على الخلايا
	public final void finish(BuildingGrid map) {
		if (mode != 0) {
			// Modes 1 and 2 leave the final result to the superclass. Only mode 0 is rescaled
			// here.
			super.finish(map);
		} else {
			int value = 0;
			int average = 0;
			
			// لو العدد أكبر من صفر، نحسب المتوسط
			if (hits != 0) {
				// When hits is zero, average stays 0 and the division is skipped.
				average = total / hits;
			}
			
			// نصف الإجمالي هو المقام في حساب النسبة
			int half;
			if ((half = CityModel.getInstance().grid.getMaxPopulation((byte) 0) * 50 / 100) > 0) {
				int all = CityModel.getInstance().grid.getMaxPopulation((byte) 0);
				int threshold = all * 50 / 100;
				int threshold2 = NetworkPlanner.scaleByRating(all);
				int threshold3 = threshold - threshold2;
				
				// نأخذ الأصغر بين عدد الخلايا والحد لكل نوع
				int tiles1 = map.getMaxPopulation((byte) 1);
				int adjusted = threshold2;
				if (tiles1 < threshold2) {
					adjusted = tiles1;
				}
				
				int tiles2 = map.getMaxPopulation((byte) 2);
				int adjusted2 = threshold3;
				if (tiles2 < threshold3) {
					adjusted2 = tiles2;
				}
				
				// نحسب النسبة المئوية بحد أعلى 100
				int percent = (adjusted + adjusted2) * 100 / half;
				int capped = 100;
				if (percent < 100) {
					capped = percent;
				}
				
				if (capped > 0) {
					// When capped is zero, value stays 0 and the division is skipped.
					value = average * 100 / capped;
				}
			}
			
			// نحولها إلى قيمة بين 0 و255
			value = value * 255 / 100;
			
			// The result was mapped from 0–100 onto 0–255 just above. For example, a value of 40
			// becomes 102.
			assign(value);
		}
	}
}
