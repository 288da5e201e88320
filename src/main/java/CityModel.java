public final class CityModel extends EmptyListener {
	public RoadBuilder simulation;
	public CityManager map;
	public WorldUtils toolbox;
	public BuildingGrid demand;
	public PlacementScorer trafficModel;
	public int stepCount;
	
	public CityModel(TileMap var1) {
		this.map = new CityManager(var1);
		this.toolbox = new WorldUtils(var1);
		this.simulation = new RoadBuilder();
		this.demand = new BuildingGrid();
		this.trafficModel = new PlacementScorer();
		this.grid = this.zones = this.ownership = this.demand;
		this.roads = this.simulation;
		this.city = this.cityManager = this.buildings = this.map;
	}

	public final BuildingGrid grid, zones, ownership;
	public final RoadBuilder roads;
	public final CityManager city, cityManager, buildings;
	
	public static CityModel getInstance() {
		return ((GameMain)simcitydeluxe.game.main).state.cityStart.model;
	}
	
	public final void initialize() {
		BuildingGrid var4 = this.demand;
		TileMap var5 = this.map.game;
		var4.overlay = var5;
		var4.coords = new NetworkPlanner(var4, var5);
		FundsAdjuster var2 = var4.selector;
		var2.controller = var4;
		var2.costTable = var5;
		var2.map = var2.path = var2.costTable;
		BuildingGrid var15 = this.demand;
		PlacementScorer var6 = this.trafficModel;
		var6.heatMap = getInstance().map.populationCounts;
		var6.influence = var15;
		RoadBuilder var16 = this.simulation;
		CityManager var7 = this.map;
		BuildingGrid var3 = this.demand;
		var16.grid = var7.game;
		SpriteState var8 = var16.defaultRoad;
		var8.mask = 0;
		var8.type = -1;
		ShortPair[] var13 = new ShortPair[4];
		
		for(int var1 = 0; var1 < 4; ++var1) {
			var13[var1] = new ShortPair();
		}
		
		int var12 = 0;
		
		while(var12 < var16.messages.size) {
			short var14 = (short) var16.messages.items[var12];
			short var17 = (short) var16.messages.items[var12 + 1];
			int var1 = var16.messages.items[var12 + 2];
			var12 += 3;
			
			for(int count = 0; count < var1; ++count) {
				short var11 = (short) var16.messages.items[var12];
				IntArrayList remaining = var16.messages;
				var13[count] = new ShortPair(var11, (short) remaining.items[var12 + 1]);
				var12 += 2;
			}
			
			ObjectList candidates = var16.candidates;
			SpriteState entry = new SpriteState();
			entry.set(var14, var17, var13, var1);
			candidates.add(entry);
			short[] seen = new short[7];
			byte[] var10 = new byte[7];
			var10[0] = 1;
			var10[1] = 2;
			var10[2] = 3;
			var10[3] = 4;
			var10[4] = 5;
			var10[5] = 6;
			var10[6] = 7;
			
			// Adds a transformed copy for each mode whose x differs from the original and from earlier modes.
			for(int mode = 0; mode < 7; ++mode) {
				boolean isNew = true;
				seen[mode] = CellSpriteGroup.rotateFrame(entry.mask, var10[mode]);
				if(var14 != seen[mode]) {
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
					byte transform = var10[mode];
					SpriteState variant = new SpriteState();
					short variantX = CellSpriteGroup.rotateFrame(entry.mask, transform);
					short variantY = CellSpriteGroup.mirrorFrame(entry.type, transform);
					ShortPair[] variantPoints = new ShortPair[4];
					int pointCount;
					if((pointCount = entry.count) > 0) {
						for(int p = 0; p < entry.count; ++p) {
							ShortPair point = entry.items[p];
							short first = CellSpriteGroup.mirrorFrame(point.first, transform);
							short second = CellSpriteGroup.rotateFrame(point.second, transform);
							variantPoints[p] = new ShortPair(first, second);
						}
						
						variant.set(variantX, variantY, variantPoints, pointCount);
					} else {
						variant.mask = variantX;
						variant.type = variantY;
					}
					
					candidates.add(variant);
				}
			}
		}
		
		var16.ui = ((GameMain)simcitydeluxe.game.main).state.cityStart.hud.budget;
		DragState var18 = var16.dragger;
		var18.owner = var16;
		var18.renderer = var16.ui;
		var18.terrain = var16.grid;
		var16.overlay = var3;
		var16.tileMap = var16.grid;
		var16.resources = var16.ui;
		var16.buildPreview = var16.overlay;
		var18.budget = var18.renderer;
		var18.path = var18.terrain;
		((GameMain)simcitydeluxe.game.main).state.cityStart.hud.clock.listeners.add(this);
	}

	@Override
	public final void onTick() {
		this.demand.tick();
		BuildingGrid grid = this.demand;
		int population = this.map.populationCounts.getValue((byte)0);
		int totalPop = 0;

		for (int base = 1; base <= 2; ++base) {
			int i = totalPop;
			int total = 0;
			NodeIterator it1;
			(it1 = grid.buildingCursors[(byte) base]).current = null;
			it1.next = it1.list.head;

			while(it1.hasNext()) {
				Building building = (Building)it1.next();
				int currentPop = 0;

				for(int resource = 0; resource <= 1; ++resource) {
					currentPop += building.flags[resource];
				}

				int capacity = (currentPop / 2) * building.getMaxPopulation() / 100;
				total += capacity;
			}

			totalPop = i + total;
		}

		int remaining = totalPop - population * 50 / 100;
		int populationGain = 0;
		NodeIterator it;
		(it = grid.buildingCursors[0]).current = null;
		it.next = it.list.head;

		while(it.hasNext()) {
			Building var12 = (Building) it.next();
			int var4 = var12.population;
			int gained = var12.getPopulationAt(remaining);
			remaining -= (gained - var4) * 50 / 100;
			populationGain += gained;
		}

		this.map.populationCounts.setValue((byte)0, populationGain);
		this.employ(populationGain);

		for(int base = 0; base < 3; ++base) {
			byte demandType = (byte)(base + 0);
			grid = this.demand;
			int demand = 0;
			int value;
			if(getInstance().map.populationCounts.getValue((byte)0) == 0) {
				value = 127;
			} else {
				switch(demandType) {
				case 0: {
					int rating = getInstance().map.populationCounts.getValue((byte)1) * 100 / 255
							- ((GameMain)simcitydeluxe.game.main).state.cityStart.hud.budget.rate;
					int bonus = 0;
					if(rating > 0) {
						bonus = rating;
					}

					int target = (bonus + 100) * getInstance().map.populationCounts.getValue((byte)0) / 100;
					demand = BuildingGrid.scaleValue(grid.countTiles((byte)0), target);
					break;
				}
				case 1: {
					int rated = NetworkPlanner.scaleByRating(grid.countTiles((byte)0));
					demand = BuildingGrid.scaleValue(grid.countTiles((byte)1), rated);
					break;
				}
				case 2: {
					int tiles = grid.countTiles((byte)0);
					int half = tiles * 50 / 100;
					int var13 = NetworkPlanner.scaleByRating(tiles);
					demand = BuildingGrid.scaleValue(grid.countTiles((byte)2), half - var13);
					break;
				}
				default:
					break;
				}

				value = demand;
			}

			this.map.populationCounts.setValue((byte)(base + 2), value);
		}

		((GameMain)simcitydeluxe.game.main).state.cityStart.ready = true;
	}

	@Override
	public final void onPeriodEnd() {
		BuildingGrid grid = this.demand;
		CityManager manager = this.map;
		if(DemandTracker.getInstance().current == 9) {
			manager.alertTile[0] = -1;
			manager.alertTile[1] = -1;
		}

		NetworkPlanner planner = grid.coords;
		Entity firstAlert = null;
		boolean alertsAllowed = DemandTracker.getInstance().isAllowed((byte)4);
		DataHolder allSprites = new DataHolder(manager.sprites);

		for(int pass = 0; pass <= 1; ++pass) {
			planner.rebuildGrid((byte)(pass + 1), true, manager.sprites);
			byte resource = (byte)pass;
			NodeIterator cursor;
			(cursor = allSprites.data).current = null;
			cursor.next = cursor.list.head;

			while(allSprites.data.hasNext()) {
				Entity entity;
				CityBuilding building;
				if((entity = (Entity)allSprites.data.next()).isAvailable() && !(building = (CityBuilding)entity).isServiced() && building.getValue(resource) < 0) {
					building.pending = true;
					building.accumulators[resource] = 0;
					if(!building.isNew() && !building.isConstructing()) {
						continue;
					}

					byte group = (byte)(resource + 1);
					byte index = (byte)(group - 1);
					int deficit = -(building.getValue(index) - building.accumulators[index]);
					building.addAccumulated(resource, -planner.distributeCapacity(group, building.x, building.y, deficit));
					if(firstAlert == null && alertsAllowed && pass == 1 && !building.shouldRefresh() && building.isNew()) {
						firstAlert = building;
					}
				}
			}
		}

		if(firstAlert != null) {
			manager.alertTile[0] = (short)firstAlert.x;
			manager.alertTile[1] = (short)firstAlert.y;
			DemandTracker.getInstance().current = 10;
		}

		for(int pass = 1; pass <= 2; ++pass) {
			byte group = (byte)pass;
			grid.coords.rebuildGrid(group, false, (SortedSpriteList) null);

			for(int var3 = 0; var3 < 3; ++var3) {
				NodeIterator cursor;
				(cursor = grid.buildingCursors[var3]).current = null;
				cursor.next = cursor.list.head;

				while(grid.buildingCursors[var3].hasNext()) {
					Building building = (Building)grid.buildingCursors[var3].next();
					NetworkPlanner coords = grid.coords;
					byte var12 = (byte)(group - 1);
					int rate = building.getDeltaClamped(var12);
					int[] history = building.history;
					byte next = (byte)(var12 + 1);
					history[var12] = coords.distributeCapacity(next, building.maxX - building.width / 2, building.maxY - building.height / 2, building.getDeltaClamped((byte)(next - 1)));
					if(building.history[var12] > 0) {
						int[] flags = building.flags;
						int percent = building.history[var12] * 100 / rate;
						int clamped = 1;
						if(percent > 1) {
							clamped = percent;
						}

						flags[var12] = clamped;
						continue;
					}

					building.flags[var12] = 0;
				}
			}
		}

		Entity unmetBuilding = null;

		for(int var7 = 0; var7 < 3; ++var7) {
			NodeIterator var6;
			(var6 = grid.buildingCursors[var7]).current = null;
			var6.next = var6.list.head;

			while(var6.hasNext()) {
				Building var13 = (Building)var6.next();
				Entity candidate = null;
				if(var13.tracker.list.size > 0) {
					boolean shouldMark = DemandTracker.getInstance().isAllowed((byte)4);
					NodeIterator it;
					(it = var13.chainList.data).current = null;
					it.next = it.list.head;

					while(var13.chainList.data.hasNext()) {
						CityBuilding building = (CityBuilding)var13.chainList.data.next();

						for(int j = 0; j <= 1; ++j) {
							byte importType = (byte) j;
							building.pending = true;
							building.accumulators[importType] = 0;
							if(building.isNew() || building.isConstructing()) {
								int amount = Math.abs(building.getValue(importType));
								int taken = var13.history[j];
								if(amount < taken) {
									taken = amount;
								}

								var13.history[j] -= taken;
								building.addAccumulated(importType, -taken);
							}
						}

						if(candidate == null && shouldMark) {
							boolean hasSavedType = building.savedType != -1;
							if(!hasSavedType && !building.shouldRefresh() && building.isNew()) {
								candidate = building;
							}
						}
					}

					if(candidate != null) {
						DemandTracker.getInstance().current = 10;
					}
				}

				boolean fullyServiced = true;

				for(int k = 0; k <= 1; ++k) {
					fullyServiced &= var13.flags[k] > 0;
				}

				if(fullyServiced) {
					var13.level = 0;
				} else {
					var13.level++;
				}

				if(candidate != null) {
					unmetBuilding = candidate;
				}
			}
		}

		grid.coords.rebuildGrid((byte) 0, true, (SortedSpriteList) null);

		for(int pass = 2; pass >= 0; --pass) {
			NodeIterator var10;
			(var10 = grid.buildingCursors[pass]).current = null;
			var10.next = var10.list.head;

			while(grid.buildingCursors[pass].hasNext()) {
				((Building)grid.buildingCursors[pass].next()).updateTargets(grid.coords);
			}
		}
		this.employ(manager.populationCounts.getValue((byte)0));

		if(unmetBuilding != null) {
			manager.alertTile[0] = (short)unmetBuilding.x;
			manager.alertTile[1] = (short)unmetBuilding.y;
		}

		SortedSpriteList spriteList = manager.sprites;
		DensityMap var9;
		if((var9 = manager.populationCounts).getValue((byte) 0) > 0) {
			for(int i = 0; i < 15; ++i) {
				byte type;
				if(DensityMap.isKindValid(type = (byte)i)) {
					ZoneScorer var14 = (ZoneScorer)var9.layers[i];
					var14.reset();
					var14.evaluate(grid, spriteList);
					if(((GameMain)simcitydeluxe.game.main).state.cityStart.isSimulating()) {
						var9.recompute(type);
					}
				}
			}
		}

		if(!((GameMain)simcitydeluxe.game.main).state.cityStart.isFrozen()) {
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

		AchievementTracker var15;
		if(!(var15 = SharedHolder.getInstance().achievements).unlocked[7] && manager.populationCounts.getValue((byte)0) >= 500000) {
			boolean var16 = true;

			for(int var4 = 5; var4 <= 12; ++var4) {
				if(manager.populationCounts.getValue((byte)var4) < 191) {
					var16 = false;
					break;
				}
			}

			if(var16) {
				var15.unlock(7);
			}
		}

		PlacementScorer var17 = this.trafficModel;
		int var5 = 0;
		int var0 = 0;
		NodeIterator var19;
		(var19 = var17.influence.buildingCursors[0]).current = null;
		var19.next = var19.list.head;

		while(var19.hasNext()) {
			ZoneBuildingA var20 = (ZoneBuildingA)var19.next();
			byte zoneType = var20.kind == 0 ? (byte)0 : 1;
			int scoreRadius = var20.getRadius();
			int total = 0;
			int cells = 0;
			int startX = var20.maxX;
			int endX = var20.maxX - var20.width;
			int startY = var20.maxY;
			int endY = var20.maxY - var20.height;

			for(int x = startX; x > endX; --x) {
				for (int y = startY; y > endY; --y) {
					if (!var20.isBlockedAt(x, y)) {
						total += var17.scoreCandidate(zoneType, x, y, scoreRadius, var20);
						++cells;
					}
				}
			}

			if(cells > 0) {
				var20.score = total / cells * 100 / 255;
			}
			var5 += total;
			var0 += cells;
		}

		if(var0 > 0) {
			var17.cellX = var5 / var0;
		} else {
			var17.cellX = 255;
		}

		CityManager var23 = this.map;
		PlacementScorer var24 = this.trafficModel;
		int average = var24.cellX;
		int combined = var24.cellY + average;
		combined = combined < 255 ? combined : 255;
		combined = combined > 0 ? combined : 0;
		var23.populationCounts.setValue((byte)1, combined);
		Tally var22 = this.map.statistics;
		AchievementTracker var21 = SharedHolder.getInstance().achievements;
		DensityMap counts;
		int population = (counts = getInstance().map.populationCounts).getValue((byte)0);
		int rating = counts.getValue((byte)1);
		if(!var21.unlocked[9]) {
			if(rating >= 170 && population >= 30000) {
				int ticks;
				if((ticks = var22.ticks) == 36) {
					var21.unlock(9);
				}

				var22.ticks = ticks + 1;
			} else {
				var22.ticks = 0;
			}
		}

		if(!var21.unlocked[13]) {
			int var25 = var22.selected;
			if(rating >= 170 && population >= 3000) {
				var22.selected = 0;
			} else if(var25 == 3) {
				if(counts.getValue((byte)1) < 85) {
					var21.unlock(13);
				} else {
					var22.selected = -1;
				}
			} else if(var25 != -1) {
				var22.selected = var25 + 1;
			}
		}

		if(this.stepCount >= 100000) {
			SharedHolder.getInstance().achievements.unlock(12);
		}

		this.stepCount = 0;
		((GameMain)simcitydeluxe.game.main).state.sound.reset();
	}
	
	public final CityBuilding placeBuilding(byte var1, int var2, int var3, boolean var4) {
		this.clearArea(var2, var3, TerrainData.current().getLevel(var1));
		CityManager var7 = this.map;
		TerrainData var8 = var7.economy;
		++var8.count;
		CityBuilding var6 = new CityBuilding(var8, var1, var2, var3);
		((GameMain)simcitydeluxe.game.main).state.cityStart.hud.clock.listeners.add(var6);
		if(var4) {
			var6.stepCounter = 0;
			var6.workTicks = 0;
			var6.elapsedTicks = 0;
			var6.state = 2;
		}
		
		for(byte var13 = 0; var13 <= 1; ++var13) {
			byte var12 = var13;
			if(var6.getValue(var13) > 0) {
				var7.zoneLists[var12].add(var6);
				if(TerrainData.current().readCell
						(var6.type, CityBuilding.getTileOffset((byte)7), false, false) < 0) {
					var7.ready = false;
				}
			}
		}
		
		var7.allBuildings.add(var6);
		var7.addEntity(var6);
		var7.updateTypeCounts(var6, true);
		if(!var6.hasDeficit()) {
			var6.applyEffects(true);
		}
		
		if(var1 == 97) {
			int var5 = TerrainData.current().getLevel(var1);
			int startX = var2 - var5 + 1;
			var6.level = var7.game.findOpenSide(startX, var3 - var5 + 1, var2, var3);
		}
		
		CityManager.markFootprint(var6, true);
		TileMap var11 = this.map.game;
		if(var6.state != 9) {
			var11.setFlagRect((int) var6.x, (int) var6.y, var6.getSize(), false);
		}
		
		int rate = var6.getRate();
		byte variant = var6.getVariant();
		((GameMain)simcitydeluxe.game.main).state.cityStart.hud.budget.record(rate, variant);
		
		return var6;
	}
	
	public final void removeBuilding(CityBuilding var1, boolean var2, boolean var3) {
		if(var2 && var3) {
			this.map.game.clearBuilding(var1);
		}
		
		this.map.updateBuilding(var1, var2);
		BuildTool var4;
		if(!(var4 = this.map.game.cursor).isModeFourOrSix()) {
			var4.toolType = 1;
			var4.refreshTarget();
		}
		
	}
	
	public final int evaluateLot(int var1, int var2) {
		PlacementScorer var6;
		Building var5;
		int var3;
		int var4;
		if((var5 = (var6 = this.trafficModel).influence.findBuildingAt(var1, var2)) != null) {
			var3 = var5.kind == 0 ? 0 : 1;
			var4 = var5.getRadius();
		} else {
			var3 = 2;
			var4 = 180;
		}
		
		return var6.scoreCandidate((byte)var3, var1, var2, var4, var5);
	}
	
	public final void invalidateCell(int var1, int var2) {
		var1 = NetworkPlanner.toIndex(var1, var2);
		this.trafficModel.visitedSet.setBit(var1, true);
	}
	
	public final void clearArea(int var1, int var2, int var3) {
		for(int var4 = 0; var4 < var3; ++var4) {
			for(int var5 = 0; var5 < var3; ++var5) {
				int var7 = var1 - var4;
				int var6 = var2 - var5;
				Entity var9;
				if((var9 = this.map.findEntityAt(var7, var6)) != null && var9.isAvailable()) {
					CityBuilding var8 = (CityBuilding)var9;
					if(!this.demand.markCell(var7, var6, false, true)) {
						this.map.updateBuilding(var8, true);
					}
				}
			}
		}
		
	}
	
	public final int countActiveBuildings() {
		int var1 = 0;
		CityManager var2 = this.map;
		DataHolder var3 = new DataHolder(var2.sprites);
		
		while(var3.data.hasNext()) {
			Entity var4;
			if((var4 = (Entity) var3.data.next()).isAvailable()) {
				CityBuilding var5 = (CityBuilding)var4;
				if(!var5.isServiced() && !var5.isBlocked()) {
					++var1;
				}
			}
		}
		
		return var1;
	}

	/** Gives the shops and the industry workers, each block by its jobs. */
	private void employ(int residents) {
		int shops = NetworkPlanner.scaleByRating(residents);
		int[] workers = {shops, residents * 50 / 100 - shops};
		for (int kind = 1; kind <= 2; kind++) {
			NodeIterator it = this.demand.buildingCursors[kind];
			long total = 0;
			for (int pass = 0; pass < 2; pass++) {
				it.current = null;
				it.next = it.list.head;
				while (it.hasNext()) {
					Building zone = (Building) it.next();
					int jobs = Math.min((zone.flags[0] + zone.flags[1]) / 2 * zone.getMaxPopulation() / 100, zone.population + zone.getAvailableDemand());
					if (pass == 0) {
						total += jobs;
					} else {
						zone.population = (int) (total <= workers[kind - 1] ? jobs : jobs * workers[kind - 1] / total);
					}
				}
			}
		}
	}

	public final CityBuilding place(byte type, int x, int y, boolean tool) {
		return this.placeBuilding(type, x, y, tool);
	}

	public final void setTile(int x, int y, int size) {
		this.clearArea(x, y, size);
	}

	/** Shares power and water out at once, as a period's end does */
	public final void update() {
		this.onPeriodEnd();
	}

	public final int getPopulation() {
		return this.countActiveBuildings();
	}
}
