/**
 * Keeps the city's zoned building blocks, up to 200 of them, in three per-kind linked lists and a
 * 7056-cell index that maps each cell to a slot in a 200-entry building table. place runs create
 * and then insert, which claims each free cell of the footprint, paints zone tiles and merges the
 * new block with adjacent blocks of the same kind and density. It then records the block's slot in
 * the cell index. tick advances every building and then drops those whose cells are all occupied,
 * through unindex and markOccupied. Every list walk first rewinds the shared cursor for that kind.
 */
public final class BuildingGrid {
	public TileMap tileMap;
	public NetworkPlanner planner;
	public FundsAdjuster selector;
	/**
	 * Indexed by building kind 0, 1 or 2; tick, totalValue and canReplace visit all three.
	 */
	public LinkedSortList[] buildingLists;
	/**
	 * The constructor binds each cursor to the list with the same index.
	 */
	public NodeIterator[] buildingCursors;
	/**
	 * Slot table referenced from cellIndex; its 200 entries match the building cap checked in
	 * canReplace.
	 */
	private Building[] buildings;
	/**
	 * Each entry is a slot number, or -1 when no building covers the cell, addressed through
	 * NetworkPlanner.toIndex.
	 */
	private short[] cellIndex; // cell -> buildings[]
	/**
	 * create hands out the current value and then advances it, so IDs start at 0.
	 */
	public int nextId; // next building ID
	
	public BuildingGrid() {
		int i;
		LinkedSortList[] lists;
		NodeIterator[] cursors;
		lists = new LinkedSortList[3];
		i = 0;
		while (i < 3) {
			lists[i] = new LinkedSortList();
			i++;
		}
		this.buildingLists = lists;
		cursors = new NodeIterator[3];
		i = 0;
		while (i < 3) {
			cursors[i] = new NodeIterator();
			i++;
		}
		this.buildingCursors = cursors;
		this.buildings = new Building[200];
		this.cellIndex = new short[7056];
		this.selector = new FundsAdjuster();
		
		i = 0;
		while (i < 3) {
			// Rewinding a cursor means clearing current and pointing next at the list head; every
			// walk below repeats these two steps.
			cursors[i].list = lists[i];
			cursors[i].next = lists[i].head;
			cursors[i].current = null; i++;
		}
		i = 0;
		while (i < this.buildings.length) {
			this.buildings[i] = null;
			i++;
		}
		i = 0;
		while (i < this.cellIndex.length) {
			// -1 marks a cell that no building covers, which getBuildingAt relies on.
			this.cellIndex[i] = -1;
			i++;
		}
	}
	
	public final void tick() {
		// At stage 3 buildings are not ticked, but the removal pass below still runs.
		if (((GameMain) simcitydeluxe.game.main).state.cityStart.stage != 3) {
			for (int kind = 0; kind < 3; kind++) {
				NodeIterator cursor = buildingCursors[kind];
				cursor.current = null;
				cursor.next = cursor.list.head;
				while (buildingCursors[kind].hasNext()) {
					((Building) buildingCursors[kind].next()).onTick();
				}
			}
		}
		// Second pass: a building whose cells are all occupied has nothing left to zone, so its
		// cells are released from the index and its leftover zone tiles cleared.
		for (int kind = 0; kind < 3; kind++) {
			NodeIterator cursor = buildingCursors[kind];
			cursor.current = null;
			cursor.next = cursor.list.head;
			while (buildingCursors[kind].hasNext()) {
				Building building = (Building) buildingCursors[kind].next();
				if (building.isFullyOccupied()) {
					unindex(building);
					markOccupied(building);
					// cursor.current is the building just returned by next, so this unlinks
					// exactly that node.
					cursor.list.removeNode(cursor.current);
				}
			}
		}
	}
	
	public final boolean canBuildAt(int x, int y) {
		return canReplace(findBuildingAt(x, y), x, y);
	}
	
	/**
	 * Refuses a cell whose free part already belongs to a building of the same kind and density;
	 * otherwise the result comes from canReplace.
	 */
	private boolean canPlaceAt(byte kind, byte densityLevel, int x, int y) {
		boolean result;
		Building existing;
		boolean allowed;
		if ((existing = findBuildingAt(x, y)) != null) {
			if (existing.kind == kind && densityLevel == existing.densityLevel)
				allowed = false;
			else
				allowed = canReplace(existing, x, y);
			
			result = allowed;
		} else {
			result = canReplace(existing, x, y);
		}
		
		return result;
	}

	
	/**
	 * Returns null when insert finds no free cell in the footprint, in which case initialize is
	 * skipped.
	 */
	public final Building place(byte kind, byte densityLevel, int x, int y, int width, int height) {
		Building built;
		if ((built = insert(create(kind, densityLevel, x, y, width, height), false)) != null) {
			built.initialize(null);
		}
		return (built);
	}
 
	/**
	 * Takes a cell away from the building indexed there, and returns true only if that building
	 * still had the cell free.
	 */
	public final boolean markCell(int x, int y, boolean updateOverlay, boolean force) {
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
		// free is set only when the cell is free in the building, so the inner check always passes
		// here.
		if (free) {
			if (!building.isOccupiedAt(x, y)) {
				building.removeBuildingAt(x, y, force);
				if (updateOverlay)
					building.setCell(x, y, true);
			}
			if (updateOverlay)
				tileMap.removeIfType(building.kind * 3 + building.densityLevel, x, y);
		}
		return free;
	}
	
	/**
	 * Scales value against twice total into 0..255, treating a total of 0 as 1: value 20 with
	 * total 50 gives 20*255/100 = 51, and value 100 with total 50 reaches 255.
	 */
	public static int scaleValue(int value, int total) {
		if (total == 0)
			total = 1;
		if ((total = value * 255 / (total << 1)) < 255)
			return (total);
		else
			return (255);
	}
	
	/**
	 * Sums, over every free cell of every building that still has free cells in all three lists,
	 * the demand signal for the given kind.
	 */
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
					// The kind argument picks the signal layer, not which list is walked.
					DensityMap demand = CityModel.getInstance().map.signals;
					for (int x = minX; x <= right; x++) {
						for (int y = minY; y <= bottom; y++) {
							if (!building.isOccupiedAt(x, y)) {
								blockTotal += demand.getValueAt(kind, x, y);
							}
						}
					}
				}
				sum += blockTotal;
			}
		}
		return sum;
	}
	
	/**
	 * Adds up getMaxPopulation over the buildings in the list for this kind only.
	 */
	public final int getMaxPopulation(byte kind) {
		int sum = 0;
		NodeIterator cursor = buildingCursors[kind];
		cursor.current = null;
		cursor.next = cursor.list.head;
		while (cursor.hasNext()) {
			sum += ((Building) cursor.next()).getMaxPopulation();
		}
		return sum;
	}
	
	/**
	 * Returns null both when no building covers the cell and when the covering building has the
	 * cell occupied.
	 */
	public final Building findBuildingAt(int x, int y) {
		Building found = getBuildingAt(x, y);
		if (found != null && found.isOccupiedAt(x, y)) {
			found = null;
		}
		return (found);
	}
	
	/**
	 * Any kind other than 0 or 1 reads list 2; the sum is the free-cell area of the buildings with
	 * this density.
	 */
	public final int sumByType(byte kind, byte densityLevel) {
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
			if (building.densityLevel == densityLevel) {
				sum += building.area;
			}
		}
		return sum;
	}
	
	/**
	 * Zones the selector's rectangle, then settles the pending cost and resets the selector.
	 */
	public final Building commit() {
		FundsAdjuster tool = this.selector;
		tool.map.clearHistory();
		int endX = tool.getMaxX();
		int startX = endX - tool.getSpanX() + 1;
		int endY = tool.getMaxY();
		int startY = endY - tool.getSpanY() + 1;
		boolean blocked = false;

		// Any blocked tile, road tile or building entity inside the rectangle switches placement
		// to single cells.
		search:
		for (int x = startX; x <= endX; x++) {
			for (int y = startY; y <= endY; y++) {
				if (tool.map.isBlocked(x, y) || TileCoord.isRoad(tool.map.getTile(x, y))) {
					blocked = true;
					break search;
				}
				Entity entity;
				if ((entity = CityManager.getInstance().findEntityAt(x, y)) != null && entity.isBuilding()) {
					blocked = true;
					break search;
				}
			}
		}

		Building placed;
		if (blocked) {
			// a blocked selection is filled cell by cell
			Building last = null;
			int cellEndX = tool.getMaxX();
			int cellStartX = cellEndX - tool.getSpanX() + 1;
			int cellEndY = tool.getMaxY();
			int cellStartY = cellEndY - tool.getSpanY() + 1;
			for (int x = cellStartX; x <= cellEndX; x++) {
				for (int y = cellStartY; y <= cellEndY; y++) {
					// Cells failing canPlaceAt are skipped, so the result is the last 1x1 block
					// placed, or null if none was.
					if (tool.controller.canPlaceAt(tool.kind, tool.level, x, y)) {
						last = tool.controller.place(tool.kind, tool.level, x, y, 1, 1);
					}
				}
			}
			placed = last;
		} else {
			placed = tool.controller.place(tool.kind, tool.level, tool.getMaxX(), tool.getMaxY(), tool.getSpanX(), tool.getSpanY());
		}

		Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
		// Funds minus the pending cost becomes the new balance, and clearing pendingCost first
		// keeps that cost from being applied again.
		int refund = budget.funds - budget.pendingCost;
		budget.pendingCost = 0;
		budget.setBalance(refund);
		tool.reset();
		return (placed);
	}
	
	/**
	 * True only when the tile map is empty at the cell, the cell is unclaimed or has no entity on
	 * it, and fewer than 200 buildings exist across all lists.
	 */
	private boolean canReplace(Building building, int x, int y) {
		boolean result;
		boolean free = tileMap.isAreaEmpty(x, y, 1);
		boolean open = false;
		if (free && (building == null || !building.isOccupiedAt(x, y) || !building.cityMap.hasEntityAt(x, y)))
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

	
	/**
	 * Maps kind 0, 1 and 2 to their building classes, stamping each with the next ID.
	 */
	public final Building create(byte type, byte densityLevel, int x, int y, int width, int height) {
		Building created;
		switch (type) {
			case 0: {
				created = new ZoneBuildingA(densityLevel, x, y, width, height);
				break;
			}
			case 1: {
				created = new PanelWidget(1, densityLevel, x, y, width, height);
				break;
			}
			case 2: {
				created = new BorderedRect(densityLevel, x, y, width, height);
				break;
			}
			default: {
				created = null;
				break;
			}
		}
		created.id = nextId++;
		return created;
	}

	
	/**
	 * Walks the footprint from (maxX, maxY) backwards, claiming or rejecting each cell and, unless
	 * skipClaims is set, noting which cells lie near a road.
	 */
	public final Building insert(Building incoming, boolean skipClaims) {
		boolean changed;
		int width = incoming.width;
		int height = incoming.height;
		int maxX = incoming.maxX;
		int maxY = incoming.maxY;
		byte blockType = (byte) incoming.kind;
		byte densityLevel = incoming.densityLevel;
		int x = 0;
		while (x < width) {
			int y = 0;
			while (y < height) {
				int cx = maxX - x;
				int cy = maxY - y;
				// A placeable cell is taken from any building indexed there and painted with the
				// zone tile id kind*3+density.
				if (canPlaceAt(blockType, densityLevel, cx, cy)) {
					markCell(cx, cy, true, true);
					tileMap.placeZone(blockType * 3 + densityLevel, cx, cy);
				} else {
					// A cell that cannot be taken is marked occupied in the new block, so it never
					// counts toward its area.
					if (!incoming.isOccupiedAt(cx, cy)) {
						incoming.setCell(cx, cy, true);
					}
					Entity entity = CityManager.getInstance().findEntityAt(cx, cy);
					if (entity != null && entity.isBuilding()
							&& !((CityBuilding) entity).isZoned()
							&& getBuildingAt(cx, cy) == null) {
						// The tile is still painted when an unzoned building entity stands there
						// and no block indexes the cell.
						tileMap.placeZone(blockType * 3 + densityLevel, cx, cy);
					}
				}
				
				if (!skipClaims) {
					// Searches an 11x11 window clamped to x 84..167 and y 42..125; one road tile
					// anywhere in it sets the cell's claimed bit.
					int x1 = Math.max(cx - 5, 84);
					int x2 = Math.min(cx + 5, 167);
					int y1 = Math.max(cy - 5, 42);
					int y2 = Math.min(cy + 5, 125);
					boolean nearRoad = false;
					
					scan:
					for (int i = x1; i <= x2; i++) {
						for (int j = y1; j <= y2; j++) {
							if (TileCoord.isRoad(tileMap.getTile(i, j))) {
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
		// A block with no free cells is never listed or indexed; only its stray zone tiles are
		// cleared.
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
				// Each pass compares the first building in the list with each later one, merges
				// the first match, and restarts until a pass merges nothing.
				changed = false;
				NodeIterator cursor = buildingCursors[blockType];
				cursor.current = null;
				cursor.next = cursor.list.head;
				merge: {
					if (cursor.hasNext()) {
						Building baseline = (Building) cursor.next();
						Building other;
						boolean found;

						do {
							if (!cursor.hasNext()) {
								break merge;
							}
							
							other = (Building) cursor.next();
							
							// Merging needs equal kind and density and a combined area of at most
							// 150 cells.
							if (baseline.kind == other.kind && baseline.densityLevel == other.densityLevel
									&& (baseline.height * baseline.width + other.height * other.width) <= 150) {
								
								// left is one less than the lowest covered column, so touching
								// also accepts blocks that are merely adjacent: widths 3 ending at
								// 10 and 13 give edges 7..10 and 10..13, which touch.
								int left1 = baseline.maxX - baseline.width;
								int right1 = baseline.maxX;
								int left2 = other.maxX - other.width;
								int right2 = other.maxX;
								boolean touchingX = (right1 >= left2 && right1 < right2)
										|| (right2 >= left1 && right2 < right1);
								// Along X the blocks must also share the same bottom row and
								// height.
								touchingX = touchingX && baseline.maxY == other.maxY
										&& baseline.height == other.height;
								
								if (touchingX) {
									found = true;
								} else {
									left1 = baseline.maxY - baseline.height;
									right1 = baseline.maxY;
									left2 = other.maxY - other.height;
									right2 = other.maxY;
									boolean touchingY = (right1 >= left2 && right1 < right2) ||
											(right2 >= left1 && right2 < right1);
									// Along Y the blocks must also share the same right column and
									// width.
									touchingY = touchingY && baseline.maxX == other.maxX
											&& baseline.width == other.width;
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
								// The merged block is the bounding box: in the example atX 7 and
								// tX2 13 give width 13-8+1 = 6.
								int atX = Math.min(baseline.maxX - baseline.width, other.maxX - other.width);
								int tX2 = Math.max(baseline.maxX, other.maxX);
								int atY = Math.min(baseline.maxY - baseline.height, other.maxY - other.height);
								int tY2 = Math.max(baseline.maxY, other.maxY);
								int mergedWidth = tX2 - (atX + 1) + 1;
								int mergedHeight = tY2 - (atY + 1) + 1;
								BitArray mergedOccupancy = new BitArray(mergedWidth * mergedHeight);
								BitArray mergedClaims = new BitArray(mergedWidth * mergedHeight);
								baseline.area = 0;
								int offset = 0;
								
								// Bits are filled from the bottom-right corner, right to left
								// along each row and then row by row going up.
								for (int row = tY2; row >= atY + 1; row--) {
									for (int col = tX2; col >= atX + 1; col--) {
										boolean occupy = false;
										boolean claim = false;
										if (baseline.isInsideFootprint(col, row)) {
											occupy = baseline.isOccupiedAt(col, row);
											claim = claim | baseline.claimed.getBit(baseline.toIndex(col, row));
											if (other.isInsideFootprint(col, row)) {
												// A cell covered by both blocks stays occupied only
												// if both have it occupied, while claims are
												// combined with OR.
												occupy = occupy & other.isOccupiedAt(col, row);
												claim = claim | other.claimed.getBit(other.toIndex(col, row));
											}
										} else {
											occupy = other.isOccupiedAt(col, row);
											claim = other.claimed.getBit(other.toIndex(col, row));
										}
										mergedOccupancy.setBit(offset, occupy);
										mergedClaims.setBit(offset, claim);
										offset++;
										if (!occupy) {
											// area is rebuilt as the count of free cells in the
											// merged box.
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
								// The absorbed block's entities and the two needs counters move
								// into the baseline block before the other block is unindexed.
								DataHolder holder = new DataHolder(other.buildings);
								while (holder.data.hasNext()) {
									Entity moved = (Entity) holder.data.next();
									baseline.buildings.insertSorted(moved);
									other.buildings.remove(moved);
								}
								for (int d = 0; d < 2; d++) {
									baseline.needs[d] = baseline.needs[d] + other.needs[d];
								}
							}
						} while (!found);
						
						// The absorbed block's cells are released and its node unlinked, and the
						// baseline is flagged dirty.
						unindex(other);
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

			// Unlocks the achievement once this kind's free area reaches half of the 7056 cells,
			// that is at least 3528.
			if (total * 100 / 7056 >= 50) {
				AchievementTracker achievements = SharedHolder.getInstance().achievements;
				achievements.unlock(blockType + 17);
			}

			byte placedKind = (byte) incoming.kind;
			byte placedRadius = incoming.densityLevel;
			int slot = 0;

			// Picks the first empty slot in the building table.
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

			this.buildings[slot] = incoming;
			int fromX = incoming.maxX - incoming.width + 1;
			int toX = incoming.maxX;
			int fromY = incoming.maxY - incoming.height + 1;
			int toY = incoming.maxY;

			for (int cellX = fromX; cellX <= toX; cellX++) {
				for (int cellY = fromY; cellY <= toY; cellY++) {
					// Only cells that are unindexed, or that canPlaceAt allows, are pointed at the
					// new slot.
					if (this.getBuildingAt(cellX, cellY) == null || this.canPlaceAt(placedKind, placedRadius, cellX, cellY)) {
						this.cellIndex[NetworkPlanner.toIndex(cellX, cellY)] = (short) slot;
					}
				}
			}

			return incoming;
		}
		markOccupied(incoming);
		return null;
	}
	
	/**
	 * Resolves a cell through cellIndex; a -1 entry yields null.
	 */
	public final Building getBuildingAt(int x, int y) {
		int cell = NetworkPlanner.toIndex(x, y);
		short slot = this.cellIndex[cell];
		Building building = null;
		if (slot != -1)
			building = this.buildings[slot];
		return (building);
	}
	
	
	/**
	 * Clears every cell that points at this building and then frees its slot in the table.
	 */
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

	/**
	 * Removes this block's zone tile from every footprint cell that no building indexes any more.
	 */
	private void markOccupied(Building building) {
		int minX = building.maxX - building.width + 1;
		int maxX = building.maxX;
		int minY = building.maxY - building.height + 1;
		int maxY = building.maxY;
		int typeId = building.kind * 3 + building.densityLevel;
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				if (getBuildingAt(x, y) == null) {
					tileMap.removeIfType(typeId, x, y);
				}
			}
		}
	}

	

	/**
	 * Takes density before kind and forwards them to place in kind, density order.
	 */
	public final Building addZone(byte densityLevel, byte kind, int x, int y, int width, int height) {
		return place(kind, densityLevel, x, y, width, height);
	}
}
