public final class BuildingGrid {
	public TileMap overlay;
	public NetworkPlanner coords;
	public FundsAdjuster selector;
	public FundsAdjuster rails;
	public LinkedSortList[] buildingLists;
	public NodeIterator[] buildingCursors;
	public NodeIterator[] zoneLists;
	private Building[] buildings;
	private short[] cellIndex; // cell -> buildings[]
	public int nextId; // next building ID
	
	public BuildingGrid() {
		int lt;
		LinkedSortList[] bLists;
		int limit;
		NodeIterator[] ndI;
		bLists = new LinkedSortList[3];
		lt = 0;
		while (lt < 3) {
			bLists[lt] = new LinkedSortList();
			lt++;
		}
		this.buildingLists = bLists;
		ndI = new NodeIterator[3];
		lt = 0;
		while (lt < 3) {
			ndI[lt] = new NodeIterator();
			lt++;
		}
		this.buildingCursors = ndI;
		this.zoneLists = ndI;
		this.buildings = new Building[200];
		limit = 7056;
		this.cellIndex = new short[limit];
		this.selector = new FundsAdjuster();
		this.rails = this.selector;
		
		lt = 0;
		while (lt < 3) {
			ndI[lt].list = bLists[lt];
			ndI[lt].next = bLists[lt].head;
			ndI[lt].current = null; lt++;
		}
		lt = 0;
		while (lt < this.buildings.length) {
			this.buildings[lt] = null;
			lt++;
		}
		lt = 0;
		while (lt < this.cellIndex.length) {
			this.cellIndex[lt] = -1;
			lt++;
		}
	}
	
	public final void tick() {
		if (((GameMain) simcitydeluxe.game.main).state.cityStart.stage != 3) {
			for (int lt = 0; lt < 3; lt++) {
				NodeIterator res = buildingCursors[lt];
				res.current = null;
				res.next = res.list.head;
				while (buildingCursors[lt].hasNext()) {
					((Building) buildingCursors[lt].next()).onTick();
				}
			}
		}
		for (int lt = 0; lt < 3; lt++) {
			NodeIterator cursor = buildingCursors[lt];
			cursor.current = null;
			cursor.next = cursor.list.head;
			while (buildingCursors[lt].hasNext()) {
				Building building = (Building) buildingCursors[lt].next();
				if (building.isFullyOccupied()) {
					unindex(building);
					markOccupied(building);
					NodeIterator owner = buildingCursors[lt];
					ListNode removed = owner.current;
					owner.list.removeNode(removed);
				}
			}
		}
	}
	
	public final boolean canBuildAt(int x, int y) {
		boolean result = canReplace(findBuildingAt(x, y), x, y);
		return (result);
	}
	
	private boolean canPlaceAt(byte kind, byte radius, int x, int y) {
		boolean result;
		Building existing;
		boolean allowed;
		if ((existing = findBuildingAt(x, y)) != null) {
			if (existing.kind == kind && radius == existing.radius)
				allowed = false;
			else
				allowed = canReplace(existing, x, y);
			
			result = allowed;
		} else {
			result = canReplace(existing, x, y);
		}
		
		allowed = result;
		return (allowed);
	}

	
	public final Building place(byte kind, byte radius, int x, int y, int width, int height) {
		Building built;
		if ((built = insert(create(kind, radius, x, y, width, height), false)) != null) {
			built.initialize((ByteStream) null);
		}
		return (built);
	}
 
	public final boolean markCell(int x, int y, boolean updateOverlay, boolean notify) {
		boolean free;
		Building building = getBuildingAt(x, y);
		label69:
		{
			if (building != null) {
				if (building.isOccupiedAt(x, y)) {
					free = false;
					break label69;
				}
				free = true;
			} else {
				free = false;
			}
		}
		boolean result = free;
		if (free) {
			if (!building.isOccupiedAt(x, y)) {
				building.removeBuildingAt(x, y, notify);
				if (updateOverlay)
					building.setCell(x, y, true);
			}
			if (updateOverlay)
				overlay.removeIfType((byte) building.kind * 3 + building.radius, x, y);
		}
		return (result);
	}
	
	public static int scaleValue(int value, int total) {
		if (total == 0)
			total = 1;
		if ((total = value * 255 / (total << 1)) < 255)
			return (total);
		else
			return (255);
	}
	
	public final int totalValue(byte kind) {
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			NodeIterator cursor = buildingCursors[i];
			cursor.current = null;
			cursor.next = cursor.list.head;
			while (cursor.hasNext()) {
				Building building = (Building) cursor.next();
				int blockTotal = 0;
				if (!building.isFullyOccupied()) {
					int right = building.maxX;
					int bottom = building.maxY;
					int minX = right - building.width + 1;
					int minY = bottom - building.height + 1;
					DensityMap demand = CityModel.getInstance().map.populationCounts;
					for (int x = minX; x <= right; x++) {
						for (int y = minY; y <= bottom; y++) {
							if (!building.isOccupiedAt(x, y)) {
								blockTotal += demand.getDensity(kind, x, y);
							}
						}
					}
				}
				sum += blockTotal;
			}
		}
		return sum;
	}
	
	public final int countTiles(byte kind) {
		int sum = 0;
		NodeIterator cursor = buildingCursors[kind];
		cursor.current = null;
		cursor.next = cursor.list.head;
		while (cursor.hasNext()) {
			sum += ((Building) cursor.next()).getMaxPopulation();
		}
		return sum;
	}
	
	public final Building findBuildingAt(int x, int y) {
		Building found = getBuildingAt(x, y);
		if (found != null && found.isOccupiedAt(x, y)) {
			found = null;
		}
		return (found);
	}
	
	public final int sumByType(byte kind, byte radius) {
		int sum = 0;
		LinkedSortList list;
		if (kind == 0) {
			list = buildingLists[0];
		} else if (kind == 1) {
			list = buildingLists[1];
		} else {
			list = buildingLists[2];
		}
		NodeWalker iterator = new NodeWalker(list);
		while (iterator.nodes.hasNext()) {
			Building building = (Building) iterator.nodes.next();
			if (building.radius == radius) {
				sum += building.area;
			}
		}
		return sum;
	}
	
	public final Building findPlacementSite() {
		FundsAdjuster tool = this.selector;
		tool.map.update();
		int endX = tool.getEndX();
		int startX = endX - tool.getWidth() + 1;
		int endY = tool.getEndY();
		int startY = endY - tool.getHeight() + 1;
		boolean blocked = false;

		search:
		for (int x = startX; x <= endX; x++) {
			for (int y = startY; y <= endY; y++) {
				if (tool.map.isBlocked(x, y) || TileCoord.isRoad(tool.map.getTile(x, y))) {
					blocked = true;
					break search;
				}
				Entity entity;
				if ((entity = CityManager.getInstance().findEntityAt(x, y)) != null && entity.isStructure()) {
					blocked = true;
					break search;
				}
			}
		}

		Building placed;
		if (blocked) {
			// a blocked selection is filled cell by cell
			Building last = null;
			int cellEndX = tool.getEndX();
			int cellStartX = cellEndX - tool.getWidth() + 1;
			int cellEndY = tool.getEndY();
			int cellStartY = cellEndY - tool.getHeight() + 1;
			for (int x = cellStartX; x <= cellEndX; x++) {
				for (int y = cellStartY; y <= cellEndY; y++) {
					if (tool.controller.canPlaceAt(tool.kind, tool.level, x, y)) {
						last = tool.controller.place(tool.kind, tool.level, x, y, 1, 1);
					}
				}
			}
			placed = last;
		} else {
			placed = tool.controller.place(tool.kind, tool.level, tool.getEndX(), tool.getEndY(), tool.getWidth(), tool.getHeight());
		}

		Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
		int refund = budget.limit - budget.spent;
		budget.spent = 0;
		budget.setBalance(refund);
		tool.reset();
		return (placed);
	}
	
	private boolean canReplace(Building building, int x, int y) {
		boolean result;
		boolean free = overlay.isAreaEmpty(x, y, 1);
		boolean open = false;
		if (free && (building == null || !building.isOccupiedAt(x, y) || !building.cityMap.isMarked(x, y)))
			open = true;

		int count = 0;
		for (int k = 0; k < 3; k++)
			count += this.buildingLists[k].size;

		boolean room;
		if (count >= 200)
			room = false;
		else
			room = true;

		if (open && room)
			result = true;
		else
			result = false;

		return (result);
	}

	
	public final Building create(byte type, byte radius, int x, int y, int width, int height) {
		Building created;
		switch (type) {
			case 0: {
				created = new ZoneBuildingA(radius, x, y, width, height);
				break;
			}
			case 1: {
				created = new PanelWidget(1, radius, x, y, width, height);
				break;
			}
			case 2: {
				created = new BorderedRect(radius, x, y, width, height);
				break;
			}
			default: {
				created = null;
				break;
			}
		}
		created.limit = nextId++;
		return created;
	}

	
	public final Building insert(Building incoming, boolean skipClaims) {
		boolean changed;
		Building building = incoming;
		int vw2 = incoming.width;
		int vh2 = incoming.height;
		int maxX = incoming.maxX;
		int maxY = incoming.maxY;
		byte blockType = (byte) incoming.kind;
		byte zone = incoming.radius;
		int x = 0;
		while (x < vw2) {
			int y = 0;
			while (y < vh2) {
				int cx = maxX - x;
				int cy = maxY - y;
				if (canPlaceAt(blockType, zone, cx, cy)) {
					markCell(cx, cy, true, true);
					overlay.clearRegion(blockType * 3 + zone, cx, cy);
				} else {
					if (!incoming.isOccupiedAt(cx, cy)) {
						incoming.setCell(cx, cy, true);
					}
					Entity entity = CityManager.getInstance().findEntityAt(cx, cy);
					if (entity != null && entity.isStructure()
							&& !((CityBuilding) entity).isServiced()
							&& getBuildingAt(cx, cy) == null) {
						overlay.clearRegion(blockType * 3 + zone, cx, cy);
					}
				}
				
				if (!skipClaims) {
					int x1 = Math.max(cx - 5, 84);
					int x2 = Math.min(cx + 5, 167);
					int y1 = Math.max(cy - 5, 42);
					int y2 = Math.min(cy + 5, 125);
					boolean nearRoad = false;
					
					scan:
					for (int i = x1; i <= x2; i++) {
						for (int j = y1; j <= y2; j++) {
							if (TileCoord.isRoad(overlay.getTile(i, j))) {
								nearRoad = true;
								break scan;
							}
						}
					}
					
					if (nearRoad) {
						int bit = incoming.toIndex(cx, cy);
						incoming.claimed.setBit(bit, true);
					}
				}
				y++;
			}
			x++;
		}
		if (!incoming.isFullyOccupied()) {
			LinkedSortList list = buildingLists[blockType];
			if (list.size == 0) {
				list.add(incoming);
			} else {
				ListNode node = new ListNode(incoming);
				ListNode anchor = list.head;
				list.insertNode(anchor, node);
			}
			
			// merge cohorts
			do {
				changed = false;
				NodeIterator cursor = buildingCursors[blockType];
				cursor.current = null;
				cursor.next = cursor.list.head;
				merge: {
					if (cursor.hasNext()) {
						Building baseline = (Building) cursor.next();
						Building third;
						boolean found;

						do {
							if (!cursor.hasNext()) {
								break merge;
							}
							
							third = (Building) cursor.next();
							
							if (baseline.kind == third.kind && baseline.radius == third.radius
									&& (baseline.height * baseline.width + third.height * third.width) <= 150) {
								
								int left1 = baseline.maxX - baseline.width;
								int right1 = baseline.maxX;
								int left2 = third.maxX - third.width;
								int right2 = third.maxX;
								boolean touchingX = (right1 >= left2 && right1 < right2)
										|| (right2 >= left1 && right2 < right1);
								touchingX = touchingX && baseline.maxY == third.maxY
										&& baseline.height == third.height;
								
								if (touchingX) {
									found = true;
								} else {
									left1 = baseline.maxY - baseline.height;
									right1 = baseline.maxY;
									left2 = third.maxY - third.height;
									right2 = third.maxY;
									boolean touchingY = (right1 >= left2 && right1 < right2) ||
											(right2 >= left1 && right2 < right1);
									touchingY = touchingY && baseline.maxX == third.maxX
											&& baseline.width == third.width;
									if (touchingY) {
										found = true;
									} else {
										found = false;
									}
								}
							} else {
								found = false;
							}
							
							if (found) {
								int atX = Math.min(baseline.maxX - baseline.width, third.maxX - third.width);
								int tX2 = Math.max(baseline.maxX, third.maxX);
								int atY = Math.min(baseline.maxY - baseline.height, third.maxY - third.height);
								int tY2 = Math.max(baseline.maxY, third.maxY);
								int mergedWidth = tX2 - (atX + 1) + 1;
								int mergedHeight = tY2 - (atY + 1) + 1;
								BitArray mergedOccupancy = new BitArray(mergedWidth * mergedHeight);
								BitArray mergedClaims = new BitArray(mergedWidth * mergedHeight);
								baseline.area = 0;
								int offset = 0;
								
								for (int row = tY2; row >= atY + 1; row--) {
									for (int col = tX2; col >= atX + 1; col--) {
										boolean occupy = false;
										boolean claim = false;
										if (baseline.contains(col, row)) {
											occupy = baseline.isOccupiedAt(col, row);
											claim = claim | baseline.claimed.getBit(baseline.toIndex(col, row));
											if (third.contains(col, row)) {
												occupy = occupy & third.isOccupiedAt(col, row);
												claim = claim | third.claimed.getBit(third.toIndex(col, row));
											}
										} else {
											occupy = third.isOccupiedAt(col, row);
											claim = third.claimed.getBit(third.toIndex(col, row));
										}
										mergedOccupancy.setBit(offset, occupy);
										mergedClaims.setBit(offset, claim);
										offset++;
										if (!occupy) {
											baseline.area++;
										}
									}
								}
								baseline.occupancy = null;
								baseline.occupancy = mergedOccupancy;
								baseline.claimed = null;
								baseline.claimed = mergedClaims;
								baseline.width = mergedWidth;
								baseline.height = mergedHeight;
								baseline.maxX = tX2;
								baseline.maxY = tY2;
								DataHolder holder = new DataHolder(third.tracker);
								while (holder.data.hasNext()) {
									Entity moved = (Entity) holder.data.next();
									baseline.tracker.addEntity(moved);
									third.tracker.removeEntity(moved);
								}
								for (int d = 0; d < 2; d++) {
									baseline.deltas[d] = baseline.deltas[d] + third.deltas[d];
								}
							}
						} while (!found);
						
						unindex(third);
						cursor.list.removeNode(cursor.current);
						baseline.dirty = true;
						changed = true;
					}
				}
			} while (changed);
			// repeat until stable

			int total = 0;
			NodeIterator cursor = buildingCursors[blockType];
			cursor.current = null;
			cursor.next = cursor.list.head;

			while (cursor.hasNext()) {
				Building counted = (Building) cursor.next();
				total += counted.area;
			}

			if (total * 100 / 7056 >= 50) {
				AchievementTracker stateClient = SharedHolder.getInstance().achievements;
				stateClient.setValue(blockType + 17);
			}

			Building indexed = building;
			byte placedKind = (byte) building.kind;
			byte placedRadius = building.radius;
			int slot = 0;

			while (true) {
				if (slot >= 200) {
					slot = 0;
					break;
				}
				if (this.buildings[slot] == null) {
					break;
				}
				slot++;
			}

			this.buildings[slot] = indexed;
			int fromX = indexed.maxX - indexed.width + 1;
			int toX = indexed.maxX;
			int fromY = indexed.maxY - indexed.height + 1;
			int toY = indexed.maxY;

			for (int cellX = fromX; cellX <= toX; cellX++) {
				for (int cellY = fromY; cellY <= toY; cellY++) {
					if (this.getBuildingAt(cellX, cellY) == null || this.canPlaceAt(placedKind, placedRadius, cellX, cellY)) {
						this.cellIndex[NetworkPlanner.toIndex(cellX, cellY)] = (short) slot;
					}
				}
			}

			return building;
		}
		markOccupied(incoming);
		building = null;
		return building;
	}
	
	public final Building getBuildingAt(int x, int y) {
		int cell = NetworkPlanner.toIndex(x, y);
		short slot = this.cellIndex[cell];
		Building building = null;
		if (slot != -1)
			building = this.buildings[slot];
		return (building);
	}
	
	
	private void unindex(Building building) {
		short slot = -1;
		int minX = building.maxX - building.width + 1;
		int maxX = building.maxX;
		int minY = building.maxY - building.height + 1;
		int maxY = building.maxY;
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				int cellIdx = NetworkPlanner.toIndex(x, y);
				short prev;
				if ((prev = cellIndex[cellIdx]) != -1 && buildings[prev] == building) {
					slot = prev;
					cellIndex[cellIdx] = -1;
				}
			}
		}
		if (slot != -1) {
			buildings[slot] = null;
		}
	}

	private void markOccupied(Building building) {
		int minX = building.maxX - building.width + 1;
		int maxX = building.maxX;
		int minY = building.maxY - building.height + 1;
		int maxY = building.maxY;
		int typeId = (byte) building.kind * 3 + building.radius;
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				if (getBuildingAt(x, y) == null) {
					overlay.removeIfType(typeId, x, y);
				}
			}
		}
	}

	

	public final Building addZone(byte density, byte zone, int x, int y, int width, int height) {
		return place(zone, density, x, y, width, height);
	}

	public final Building register(Building building, boolean skipClaims) {
		return insert(building, skipClaims);
	}

	public final Building commit() {
		return findPlacementSite();
	}

	public final Building getAt(int x, int y) {
		return getBuildingAt(x, y);
	}

	public final Building cellAt(int x, int y) {
		return getBuildingAt(x, y);
	}

	public final void refresh() {
		tick();
	}

	public final boolean addDemand(int x, int y, boolean updateOverlay, boolean notify) {
		return markCell(x, y, updateOverlay, notify);
	}
}
