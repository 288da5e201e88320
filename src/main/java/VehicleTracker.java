public final class VehicleTracker extends EmptyListener {
	public MapView owner;
	public MapView viewport;
	public SpriteSheet bufferA;
	public SpriteSheet bufferB;
	public BitArray[] grids;
	public int count;
	public short[][] points = new short[200][];

	public VehicleTracker(MapView mapView) {
		for (int i = 0; i < 200; i++) {
			points[i] = new short[2];
		}

		grids = new BitArray[2];

		this.owner = mapView;
		this.viewport = mapView;
		for (int i = 0; i < 2; i++) {
			grids[i] = new BitArray(200);
		}
	}

	@Override
	public final void onPeriodEnd() {
		rebuild();
	}

	public final void bind() {
		rebuild();
	}

	public final void rebuild() {
		int refIndex = 0;
		BuildingGrid demand = CityModel.getInstance().grid;
		for (int i = 0; i < 3; i++) {
			NodeIterator cursor = demand.buildingCursors[(byte) i];
			cursor.current = null;
			cursor.next = cursor.list.head;
			while (cursor.hasNext()) {
				Building building = (Building) cursor.next();
				if (!building.isFullySupplied() && building.buildings.list.size == 0) {

					for (int j = 0; j < 2; j++) {
						grids[j].setBit(refIndex, !building.isSupplied((byte) j));
					}

					points[refIndex][0] = (short) ((14 * (building.maxX - building.width / 2))
							- (14 * (building.maxY - building.height / 2)) - 98);

					points[refIndex][1] = (short) (7 * (building.maxX - building.width / 2)
							+ 7 * (building.maxY - building.height / 2) - 286);
					refIndex++;
				}
			}
		}

		count = refIndex;
	}

}
