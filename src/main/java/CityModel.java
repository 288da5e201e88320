/**
 * Runs the city simulation on one tile map through a city manager, road builder, building grid and
 * lot scorer. initialize wires their shared references, expands the road prototypes into
 * transformed variants, and registers this model on the session clock last, so onTick and
 * onPeriodEnd arrive only after that wiring. Each tick recounts jobs, moves residents toward them
 * and writes demand signals; each period end hands out two resources, updates supply percents and
 * alerts, rescores layers and lots and checks achievements. placeBuilding, removeBuilding and
 * clearArea change the map between these calls.
 */
public final class CityModel extends EmptyListener {
	public RoadBuilder roads;
	public CityManager map;
	public WorldUtils toolbox;
	public BuildingGrid grid;
	public PlacementScorer lotScorer;
	/**
	 * This class only reads and resets it: onPeriodEnd unlocks achievement 12 once it reaches
	 * 100000 and then zeroes it, so the threshold applies to one period's total.
	 */
	public int razedValue;
	
	public CityModel(TileMap tileMap) {
		this.map = new CityManager(tileMap);
		this.toolbox = new WorldUtils(tileMap);
		this.roads = new RoadBuilder();
		this.grid = new BuildingGrid();
		this.lotScorer = new PlacementScorer();
	}
	
	/**
	 * Resolves the city through the global game state, which need not be this object; initialize
	 * and onTick read signals through it.
	 */
	public static CityModel getInstance() {
		return ((GameMain)simcitydeluxe.game.main).state.cityStart.city;
	}
	
	/**
	 * Call once after construction: it fills in the back-references that the grid, selector,
	 * scorer, road builder and drag state use, and the clock registration at the end is what
	 * starts tick and period callbacks.
	 */
	public final void initialize() {
		BuildingGrid grid = this.grid;
		TileMap tileMap = this.map.tileMap;
		grid.tileMap = tileMap;
		grid.planner = new NetworkPlanner(grid, tileMap);
		FundsAdjuster selector = grid.selector;
		selector.controller = grid;
		selector.map = tileMap;
		PlacementScorer scorer = this.lotScorer;
		// The heat map comes from the registered city rather than this.map, so the two agree only
		// when this model is that city.
		scorer.heatMap = getInstance().map.signals;
		scorer.influence = grid;
		RoadBuilder roads = this.roads;
		CityManager manager = this.map;
		roads.tileMap = manager.tileMap;
		SpriteState defaultRoad = roads.defaultRoad;
		// The fallback road entry has mask 0, type -1 and no pairs.
		defaultRoad.mask = 0;
		defaultRoad.type = -1;
		// Scratch holder for one prototype's pairs; a record with more than four pairs throws
		// ArrayIndexOutOfBoundsException while it is filled.
		ShortPair[] pairs = new ShortPair[4];
		
		for(int i = 0; i < 4; ++i) {
			pairs[i] = new ShortPair();
		}
		
		int pos = 0;
		
		// prototypeData is a flat run of records: mask, type, pair count, then that many
		// first/second pairs, so pos moves by 3 plus twice the count; the record 5, 2, 1, 7, 9
		// yields mask 5, type 2, the pair (7, 9), and pos advances by 5.
		while(pos < roads.prototypeData.size) {
			short mask = (short) roads.prototypeData.items[pos];
			short type = (short) roads.prototypeData.items[pos + 1];
			int pairCount = roads.prototypeData.items[pos + 2];
			pos += 3;
			
			for(int count = 0; count < pairCount; ++count) {
				short first = (short) roads.prototypeData.items[pos];
				pairs[count] = new ShortPair(first, (short) roads.prototypeData.items[pos + 1]);
				pos += 2;
			}
			
			ObjectList candidates = roads.candidates;
			SpriteState entry = new SpriteState();
			entry.set(mask, type, pairs, pairCount);
			candidates.add(entry);
			// seen keeps the mask produced by each transform code 1 to 7 so each later mode can be
			// compared with all earlier ones.
			short[] seen = new short[7];
			byte[] transforms = new byte[7];
			transforms[0] = 1;
			transforms[1] = 2;
			transforms[2] = 3;
			transforms[3] = 4;
			transforms[4] = 5;
			transforms[5] = 6;
			transforms[6] = 7;
			
			// Adds a transformed copy for each mode whose mask differs from the original and from earlier modes.
			for(int mode = 0; mode < 7; ++mode) {
				boolean isNew = true;
				seen[mode] = CellSpriteGroup.rotateFrame(entry.mask, transforms[mode]);
				// Variants are deduplicated by mask alone, so a transform giving the original's
				// mask or an earlier mode's mask is dropped even if its type or pairs would
				// differ.
				if(mask != seen[mode]) {
					for(int earlier = 0; earlier < mode; ++earlier) {
						if(seen[mode] == seen[earlier]) {
							isNew = false;
							break;
						}
					}
				} else {
					isNew = false;
				}
				
				if(isNew) {
					byte transform = transforms[mode];
					SpriteState variant = new SpriteState();
					short variantMask = CellSpriteGroup.rotateFrame(entry.mask, transform);
					// The type and each pair's first value go through mirrorFrame, while the mask
					// and each pair's second value go through rotateFrame, all with the same
					// transform code.
					short variantType = CellSpriteGroup.mirrorFrame(entry.type, transform);
					ShortPair[] variantPoints = new ShortPair[4];
					int pointCount;
					// Entries without pairs get mask and type assigned directly instead of through
					// set.
					if((pointCount = entry.count) > 0) {
						for(int p = 0; p < entry.count; ++p) {
							ShortPair point = entry.items[p];
							short first = CellSpriteGroup.mirrorFrame(point.first, transform);
							short second = CellSpriteGroup.rotateFrame(point.second, transform);
							variantPoints[p] = new ShortPair(first, second);
						}
						
						variant.set(variantMask, variantType, variantPoints, pointCount);
					} else {
						variant.mask = variantMask;
						variant.type = variantType;
					}
					
					candidates.add(variant);
				}
			}
		}
		
		// The road builder and its drag state share the session budget and the tile map.
		roads.resources = ((GameMain)simcitydeluxe.game.main).state.cityStart.session.budget;
		DragState dragger = roads.dragState;
		dragger.owner = roads;
		dragger.budget = roads.resources;
		dragger.terrain = roads.tileMap;
		roads.buildingGrid = grid;
		((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(this);
	}

	@Override
	public final void onTick() {
		this.grid.tick();
		BuildingGrid grid = this.grid;
		// Signal 0 is the resident count this method writes back below; here it still holds the
		// earlier value.
		int population = this.map.signals.getValue((byte)0);
		int totalPop = 0;

		// Lists 1 and 2 supply jobs: each building adds the truncated average of its two supply
		// percents times its maximum population over 100, so percents 81 and 60 give 70, and a
		// maximum of 200 gives 140 jobs.
		for (int base = 1; base <= 2; ++base) {
			int total = 0;
			NodeIterator it1;
			(it1 = grid.buildingCursors[base]).current = null;
			it1.next = it1.list.head;

			while(it1.hasNext()) {
				Building building = (Building)it1.next();
				int percentSum = 0;

				for(int resource = 0; resource <= 1; ++resource) {
					percentSum += building.supplyPercent[resource];
				}

				int capacity = (percentSum / 2) * building.getMaxPopulation() / 100;
				total += capacity;
			}

			totalPop += total;
		}

		// Half the earlier residents count as already employed, so 1000 jobs and 600 residents
		// leave 700 open.
		int remaining = totalPop - population * 50 / 100;
		int residents = 0;
		NodeIterator it;
		(it = grid.buildingCursors[0]).current = null;
		it.next = it.list.head;

		while(it.hasNext()) {
			Building zone = (Building) it.next();
			int before = zone.population;
			// Each home zone in list 0 moves toward the open jobs and half its change is charged
			// against them, so growth of 40 takes 20 and a loss of 40 returns 20 for the zones
			// after it.
			int after = zone.moveTowardJobs(remaining);
			remaining -= (after - before) * 50 / 100;
			residents += after;
		}

		// The new total replaces signal 0 and is then split into shop and industry workers by
		// employ.
		this.map.signals.setValue((byte)0, residents);
		this.employ(residents);

		// Demand for types 0, 1 and 2 goes to signals 2, 3 and 4; with no residents each is 127
		// and the switch is skipped.
		for(int base = 0; base < 3; ++base) {
			byte demandType = (byte) base;
			grid = this.grid;
			int demand = 0;
			int value;
			if(getInstance().map.signals.getValue((byte)0) == 0) {
				value = 127;
			} else {
				switch(demandType) {
				case 0: {
					// Signal 1 is scaled from 0..255 to 0..100 and the budget rate subtracted, and
					// only a positive result raises the target: signal 204 and rate 30 give 80 -
					// 30 = 50, so 1000 residents target 1500.
					int rating = getInstance().map.signals.getValue((byte)1) * 100 / 255
							- ((GameMain)simcitydeluxe.game.main).state.cityStart.session.budget.rate;
					int bonus = 0;
					if(rating > 0) {
						bonus = rating;
					}

					int target = (bonus + 100) * getInstance().map.signals.getValue((byte)0) / 100;
					demand = BuildingGrid.scaleValue(grid.getMaxPopulation((byte)0), target);
					break;
				}
				case 1: {
					// Type 1 targets scaleByRating of the type 0 maximum population.
					int rated = NetworkPlanner.scaleByRating(grid.getMaxPopulation((byte)0));
					demand = BuildingGrid.scaleValue(grid.getMaxPopulation((byte)1), rated);
					break;
				}
				case 2: {
					int homes = grid.getMaxPopulation((byte)0);
					// Type 2 targets half the type 0 maximum minus the type 1 share, the same
					// split employ uses for workers.
					int half = homes * 50 / 100;
					int shops = NetworkPlanner.scaleByRating(homes);
					demand = BuildingGrid.scaleValue(grid.getMaxPopulation((byte)2), half - shops);
					break;
				}
				default:
					break;
				}

				value = demand;
			}

			this.map.signals.setValue((byte)(base + 2), value);
		}

		((GameMain)simcitydeluxe.game.main).state.cityStart.ready = true;
	}

	@Override
	public final void onPeriodEnd() {
		BuildingGrid grid = this.grid;
		CityManager manager = this.map;
		// A queued value of 9 clears the alert tile to (-1, -1) before this period's alerts are
		// chosen.
		if(DemandTracker.getInstance().queued == 9) {
			manager.alertTile[0] = -1;
			manager.alertTile[1] = -1;
		}

		NetworkPlanner planner = grid.planner;
		Entity firstAlert = null;
		boolean alertsAllowed = DemandTracker.getInstance().canShow((byte)4);
		DataHolder allSprites = new DataHolder(manager.entities);

		// One pass per resource: the planner grid for group pass + 1 is rebuilt from all entities,
		// then each non-zoned building with a negative value for that resource is reset and, if
		// new or under construction, draws capacity near its tile.
		for(int pass = 0; pass <= 1; ++pass) {
			planner.rebuildGrid((byte)(pass + 1), true, manager.entities);
			byte resource = (byte)pass;
			NodeIterator cursor;
			(cursor = allSprites.data).current = null;
			cursor.next = cursor.list.head;

			while(allSprites.data.hasNext()) {
				Entity entity;
				CityBuilding building;
				if((entity = (Entity)allSprites.data.next()).isBuilding() && !(building = (CityBuilding)entity).isZoned() && building.getValue(resource) < 0) {
					building.pending = true;
					building.accumulators[resource] = 0;
					if(!building.isNew() && !building.isConstructing()) {
						continue;
					}

					byte group = (byte)(resource + 1);
					byte index = (byte)(group - 1);
					// The accumulator was just zeroed, so the deficit is the negated value: a
					// value of -30 asks distributeCapacity for 30.
					int deficit = -(building.getValue(index) - building.accumulators[index]);
					building.addAccumulated(resource, -planner.distributeCapacity(group, building.x, building.y, deficit));
					// Only the second pass picks an alert building, and only its first match is
					// kept.
					if(firstAlert == null && alertsAllowed && pass == 1 && !building.shouldRefresh() && building.isNew()) {
						firstAlert = building;
					}
				}
			}
		}

		if(firstAlert != null) {
			manager.alertTile[0] = firstAlert.x;
			manager.alertTile[1] = firstAlert.y;
			DemandTracker.getInstance().queued = 10;
		}

		// Zones in all three lists get each resource from a grid rebuilt without entities, asked
		// at a point half the zone's size back from its max corner.
		for(int pass = 1; pass <= 2; ++pass) {
			byte group = (byte)pass;
			grid.planner.rebuildGrid(group, false, null);

			for(int kind = 0; kind < 3; ++kind) {
				NodeIterator cursor;
				(cursor = grid.buildingCursors[kind]).current = null;
				cursor.next = cursor.list.head;

				while(grid.buildingCursors[kind].hasNext()) {
					Building building = (Building)grid.buildingCursors[kind].next();
					byte resource = (byte)(group - 1);
					int rate = building.getNeed(resource);
					byte next = (byte)(resource + 1);
					building.supplied[resource] = planner.distributeCapacity(next, building.maxX - building.width / 2, building.maxY - building.height / 2, building.getNeed((byte)(next - 1)));
					if(building.supplied[resource] > 0) {
						// Any nonzero supply stores at least 1 percent: a need of 300 with 2
						// supplied truncates to 0 and is stored as 1, while zero supply stores 0.
						int percent = building.supplied[resource] * 100 / rate;
						int clamped = 1;
						if(percent > 1) {
							clamped = percent;
						}

						building.supplyPercent[resource] = clamped;
						continue;
					}

					building.supplyPercent[resource] = 0;
				}
			}
		}

		Entity unmetBuilding = null;

		for(int kind = 0; kind < 3; ++kind) {
			NodeIterator cursor;
			(cursor = grid.buildingCursors[kind]).current = null;
			cursor.next = cursor.list.head;

			while(cursor.hasNext()) {
				Building zone = (Building)cursor.next();
				Entity candidate = null;
				// A zone with buildings passes its supply down its chain: each new or constructing
				// building takes the smaller of its absolute value and what is left, so 50 serves
				// values -30 and -40 with 30 then 20.
				if(zone.buildings.list.size > 0) {
					boolean shouldMark = DemandTracker.getInstance().canShow((byte)4);
					NodeIterator it;
					(it = zone.chainList.data).current = null;
					it.next = it.list.head;

					while(zone.chainList.data.hasNext()) {
						CityBuilding building = (CityBuilding)zone.chainList.data.next();

						for(int j = 0; j <= 1; ++j) {
							byte importType = (byte) j;
							building.pending = true;
							building.accumulators[importType] = 0;
							if(building.isNew() || building.isConstructing()) {
								int amount = Math.abs(building.getValue(importType));
								int taken = zone.supplied[j];
								if(amount < taken) {
									taken = amount;
								}

								zone.supplied[j] -= taken;
								building.addAccumulated(importType, -taken);
							}
						}

						// The candidate is the first new building in the chain with no saved type
						// that needs no refresh, sought only when alerts can show.
						if(candidate == null && shouldMark) {
							boolean hasSavedType = building.savedType != -1;
							if(!hasSavedType && !building.shouldRefresh() && building.isNew()) {
								candidate = building;
							}
						}
					}

					if(candidate != null) {
						DemandTracker.getInstance().queued = 10;
					}
				}

				// The counter restarts only when both supply percents are positive; missing either
				// resource adds a period.
				boolean fullyServiced = true;

				for(int k = 0; k <= 1; ++k) {
					fullyServiced &= zone.supplyPercent[k] > 0;
				}

				if(fullyServiced) {
					zone.unsuppliedPeriods = 0;
				} else {
					zone.unsuppliedPeriods++;
				}

				// A later zone's candidate replaces an earlier one, so the alert goes to the last
				// zone that found one.
				if(candidate != null) {
					unmetBuilding = candidate;
				}
			}
		}

		// After a group 0 rebuild, targets update in list order 2, 1, 0.
		grid.planner.rebuildGrid((byte) 0, true, null);

		for(int pass = 2; pass >= 0; --pass) {
			NodeIterator cursor;
			(cursor = grid.buildingCursors[pass]).current = null;
			cursor.next = cursor.list.head;

			while(grid.buildingCursors[pass].hasNext()) {
				((Building)grid.buildingCursors[pass].next()).updateTargets(grid.planner);
			}
		}
		// Workers are reassigned with the fresh supply percents and the residents from the last
		// tick.
		this.employ(manager.signals.getValue((byte)0));

		// This alert overrides the tile set by the first-pass alert.
		if(unmetBuilding != null) {
			manager.alertTile[0] = unmetBuilding.x;
			manager.alertTile[1] = unmetBuilding.y;
		}

		SortedSpriteList spriteList = manager.entities;
		DensityMap signals;
		// Layers are rescored only while the city has residents, and their signals recomputed only
		// when the start state is continuable.
		if((signals = manager.signals).getValue((byte) 0) > 0) {
			for(int i = 0; i < 15; ++i) {
				byte type;
				if(DensityMap.isScored(type = (byte)i)) {
					ZoneScorer layer = (ZoneScorer)signals.layers[i];
					layer.reset();
					layer.evaluate(grid, spriteList);
					if(((GameMain)simcitydeluxe.game.main).state.cityStart.isContinuable()) {
						signals.recompute(type);
					}
				}
			}
		}

		if(!((GameMain)simcitydeluxe.game.main).state.cityStart.isTutorial()) {
			Tally statistics = manager.statistics;
			statistics.update((byte)0, false);
			statistics.update((byte)11, false);
			statistics.update((byte)11, true);
			statistics.update((byte)12, false);
			statistics.update((byte)12, true);
			statistics.update((byte)13, false);
			statistics.update((byte)13, true);
			statistics.update((byte)8, false);
			statistics.update((byte)8, true);
		}

		AchievementTracker achievements;
		// Achievement 7 needs at least 500000 residents and every signal from 5 to 12 at 191 or
		// more.
		if(!(achievements = SharedHolder.getInstance().achievements).unlocked[7] && manager.signals.getValue((byte)0) >= 500000) {
			boolean allHigh = true;

			for(int i = 5; i <= 12; ++i) {
				if(manager.signals.getValue((byte)i) < 191) {
					allHigh = false;
					break;
				}
			}

			if(allHigh) {
				achievements.unlock(7);
			}
		}

		PlacementScorer scorer = this.lotScorer;
		int scoreSum = 0;
		int cellSum = 0;
		NodeIterator cursor;
		(cursor = scorer.influence.buildingCursors[0]).current = null;
		cursor.next = cursor.list.head;

		while(cursor.hasNext()) {
			ZoneBuildingA zone = (ZoneBuildingA)cursor.next();
			byte zoneType = zone.kind == 0 ? (byte)0 : 1;
			int density = zone.getDensity();
			int total = 0;
			int cells = 0;
			// The footprint runs down from the max corner, so maxX 10 and width 3 cover x = 10, 9
			// and 8; occupied cells are skipped.
			int startX = zone.maxX;
			int endX = zone.maxX - zone.width;
			int startY = zone.maxY;
			int endY = zone.maxY - zone.height;

			for(int x = startX; x > endX; --x) {
				for (int y = startY; y > endY; --y) {
					if (!zone.isOccupiedAt(x, y)) {
						total += scorer.scoreCandidate(zoneType, x, y, density, zone);
						++cells;
					}
				}
			}

			if(cells > 0) {
				// The mean over free cells is scaled from 0..255 to 0..100, so 204 gives 80; a
				// zone with no free cells keeps its old score.
				zone.score = total / cells * 100 / 255;
			}
			scoreSum += total;
			cellSum += cells;
		}

		// With no free cells in any zone the average defaults to 255.
		if(cellSum > 0) {
			scorer.averageScore = scoreSum / cellSum;
		} else {
			scorer.averageScore = 255;
		}

		int average = scorer.averageScore;
		// The rating bonus is added and the sum clamped to 0..255 before it becomes signal 1.
		int combined = scorer.ratingBonus + average;
		combined = combined < 255 ? combined : 255;
		combined = combined > 0 ? combined : 0;
		manager.signals.setValue((byte)1, combined);
		Tally tally = this.map.statistics;
		DensityMap counts;
		int population = (counts = getInstance().map.signals).getValue((byte)0);
		int rating = counts.getValue((byte)1);
		// Counts consecutive periods with rating 170 or more and at least 30000 residents; the
		// unlock fires when the count already reads 36, on the 37th such period, and any other
		// period resets it.
		if(!achievements.unlocked[9]) {
			if(rating >= 170 && population >= 30000) {
				int ticks;
				if((ticks = tally.highRatingMonths) == 36) {
					achievements.unlock(9);
				}

				tally.highRatingMonths = ticks + 1;
			} else {
				tally.highRatingMonths = 0;
			}
		}

		// A qualifying period (rating 170 or more, 3000 residents) restarts the counter at 0; it
		// rises through 1, 2, 3, and on the fourth later period a rating below 85 unlocks
		// achievement 13, otherwise -1 stops counting until the next qualifying period.
		if(!achievements.unlocked[13]) {
			int selected = tally.monthsSinceHigh;
			if(rating >= 170 && population >= 3000) {
				tally.monthsSinceHigh = 0;
			} else if(selected == 3) {
				if(counts.getValue((byte)1) < 85) {
					achievements.unlock(13);
				} else {
					tally.monthsSinceHigh = -1;
				}
			} else if(selected != -1) {
				tally.monthsSinceHigh = selected + 1;
			}
		}

		if(this.razedValue >= 100000) {
			SharedHolder.getInstance().achievements.unlock(12);
		}

		this.razedValue = 0;
		((GameMain)simcitydeluxe.game.main).state.sound.reset();
	}
	
	/**
	 * Clears the footprint first so buildings already there are demolished, then creates the
	 * building, registers it on the clock, records it with the manager and charges its rate to the
	 * budget.
	 */
	public final CityBuilding placeBuilding(byte type, int x, int y, boolean construct) {
		this.clearArea(x, y, TerrainData.current().getSize(type));
		CityManager manager = this.map;
		TerrainData typeTable = manager.typeTable;
		++typeTable.count;
		CityBuilding building = new CityBuilding(typeTable, type, x, y);
		((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(building);
		if(construct) {
			building.stepCounter = 0;
			building.workTicks = 0;
			building.elapsedTicks = 0;
			building.state = 2;
		}
		
		// A positive value makes the building a provider of that resource; a negative effect at
		// tile offset 7 also clears manager.ready.
		for(byte resource = 0; resource <= 1; ++resource) {
			if(building.getValue(resource) > 0) {
				manager.providers[resource].add(building);
				if(TerrainData.current().readEffect
						(building.type, CityBuilding.getTileOffset((byte)7), false, false) < 0) {
					manager.ready = false;
				}
			}
		}
		
		manager.allBuildings.add(building);
		manager.addEntity(building);
		manager.updateTypeCounts(building, true);
		// Effects apply at once only when the building has no deficit.
		if(!building.hasDeficit()) {
			building.applyEffects(true);
		}
		
		if(type == 97) {
			int size = TerrainData.current().getSize(type);
			// The footprint extends up and left from (x, y), so size 3 at x = 10 spans x = 8 to
			// 10.
			int startX = x - size + 1;
			building.openSide = manager.tileMap.findOpenSide(startX, y - size + 1, x, y);
		}
		
		CityManager.markFootprint(building, true);
		TileMap tileMap = this.map.tileMap;
		if(building.state != 9) {
			tileMap.setFlagRect(building.x, building.y, building.getSize(), false);
		}
		
		int rate = building.getRate();
		byte costType = building.getCostType();
		((GameMain)simcitydeluxe.game.main).state.cityStart.session.budget.addAmount(rate, costType);
		
		return building;
	}
	
	/**
	 * Tiles are flagged only when both immediate and flagTiles are true; after demolition the
	 * cursor falls back to tool type 1 unless isModeFourOrSix reports true.
	 */
	public final void removeBuilding(CityBuilding building, boolean immediate, boolean flagTiles) {
		if(immediate && flagTiles) {
			this.map.tileMap.setFlagRect(building);
		}
		
		this.map.demolish(building, immediate);
		BuildTool cursor;
		if(!(cursor = this.map.tileMap.cursor).isModeFourOrSix()) {
			cursor.toolType = 1;
			cursor.refreshTarget();
		}
		
	}
	
	/**
	 * Inside a zone the lot is scored with kind 0 or 1 and the zone's density; outside any zone
	 * kind 2, density 180 and a null zone are used.
	 */
	public final int evaluateLot(int x, int y) {
		PlacementScorer scorer;
		Building zone;
		int kind;
		int density;
		if((zone = (scorer = this.lotScorer).influence.findBuildingAt(x, y)) != null) {
			kind = zone.kind == 0 ? 0 : 1;
			density = zone.getDensity();
		} else {
			kind = 2;
			density = 180;
		}
		
		return scorer.scoreCandidate((byte)kind, x, y, density, zone);
	}
	
	public final void invalidateCell(int x, int y) {
		this.lotScorer.visitedSet.setBit(NetworkPlanner.toIndex(x, y), true);
	}
	
	/**
	 * (x, y) is the max corner and the size by size square is walked up and left; each building
	 * found is demolished unless markCell reports true for that cell.
	 */
	public final void clearArea(int x, int y, int size) {
		for(int dx = 0; dx < size; ++dx) {
			for(int dy = 0; dy < size; ++dy) {
				int cx = x - dx;
				int cy = y - dy;
				Entity entity;
				if((entity = this.map.findEntityAt(cx, cy)) != null && entity.isBuilding()) {
					CityBuilding building = (CityBuilding)entity;
					if(!this.grid.markCell(cx, cy, false, true)) {
						this.map.demolish(building, true);
					}
				}
			}
		}
		
	}
	
	/**
	 * Counts buildings that are neither zoned nor being removed.
	 */
	public final int countActiveBuildings() {
		int count = 0;
		CityManager manager = this.map;
		DataHolder holder = new DataHolder(manager.entities);
		
		while(holder.data.hasNext()) {
			Entity entity;
			if((entity = (Entity) holder.data.next()).isBuilding()) {
				CityBuilding building = (CityBuilding)entity;
				if(!building.isZoned() && !building.isBeingRemoved()) {
					++count;
				}
			}
		}
		
		return count;
	}

	/** Gives the shops and the industry workers, each block by its jobs. */
	private void employ(int residents) {
		// Kind 1 gets scaleByRating of the residents and kind 2 the rest of half the residents.
		int shops = NetworkPlanner.scaleByRating(residents);
		int[] workers = {shops, residents * 50 / 100 - shops};
		for (int kind = 1; kind <= 2; kind++) {
			NodeIterator it = this.grid.buildingCursors[kind];
			long total = 0;
			// The first pass sums each zone's jobs, capped by supply capacity and by population
			// plus available demand; the second assigns them, scaled in proportion when the sum
			// exceeds the workers, so 100 workers over jobs 80 and 120 give 40 and 60.
			for (int pass = 0; pass < 2; pass++) {
				it.current = null;
				it.next = it.list.head;
				while (it.hasNext()) {
					Building zone = (Building) it.next();
					int jobs = Math.min((zone.supplyPercent[0] + zone.supplyPercent[1]) / 2 * zone.getMaxPopulation() / 100, zone.population + zone.getAvailableDemand());
					if (pass == 0) {
						total += jobs;
					} else {
						zone.population = (int) (total <= workers[kind - 1] ? jobs : jobs * workers[kind - 1] / total);
					}
				}
			}
		}
	}
}
