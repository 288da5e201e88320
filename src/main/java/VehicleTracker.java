/**
 * At each period end, scans three building lists for buildings that are not fully supplied and
 * whose inner building list is empty. For each such building it records which of the two supplies
 * it lacks and a projected screen point. count tells how many of the 200 preallocated slots hold
 * current data.
 */
public final class VehicleTracker extends EmptyListener {
	public MapView viewport;
	public SpriteSheet bufferA;
	public SpriteSheet bufferB;
	public BitArray[] lacking;
	public int count;
	public short[][] points = new short[200][];

	public VehicleTracker(MapView mapView) {
		for (int i = 0; i < 200; i++) {
			points[i] = new short[2];
		}

		lacking = new BitArray[2];

		this.viewport = mapView;
		for (int i = 0; i < 2; i++) {
			lacking[i] = new BitArray(200);
		}
	}

	@Override
	public final void onPeriodEnd() {
		rebuild();
	}

	public final void rebuild() {
		int refIndex = 0;
		BuildingGrid grid = CityModel.getInstance().grid;
		for (int i = 0; i < 3; i++) {
			NodeIterator cursor = grid.buildingCursors[(byte) i];
			cursor.current = null;
			// Each cursor is reset to its list head before the scan, so a rebuild always starts
			// from the first building.
			cursor.next = cursor.list.head;
			while (cursor.hasNext()) {
				Building building = (Building) cursor.next();
				if (!building.isFullySupplied() && building.buildings.list.size == 0) {

					for (int j = 0; j < 2; j++) {
						// Bit refIndex of lacking[j] is set when the building lacks supply j, for
						// j = 0 and 1.
						lacking[j].setBit(refIndex, !building.isSupplied((byte) j));
					}

					// The center cell is (maxX - width/2, maxY - height/2). For example, center
					// (10, 4) maps to x = 14*(10-4) - 98 = -14 and y = 7*(10+4) - 286 = -188.
					points[refIndex][0] = (short) ((14 * (building.maxX - building.width / 2))
							- (14 * (building.maxY - building.height / 2)) - 98);

					points[refIndex][1] = (short) (7 * (building.maxX - building.width / 2)
							+ 7 * (building.maxY - building.height / 2) - 286);
					refIndex++;
				}
			}
		}

		// Slots at or past count keep values from earlier scans, so readers should stop at count.
		count = refIndex;
	}

}
