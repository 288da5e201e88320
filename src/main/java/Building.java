/**
 * Models a rectangular zone whose footprint ends at the inclusive corner (maxX, maxY) and extends
 * width cells toward lower x and height cells toward lower y, with per-cell bits indexed from that
 * corner. While the zone is being built, onGameTime scales population by progress out of 5000 and
 * runs up to ten updatePopulation steps. Once it is finished, onTick runs one step per tick. Each
 * step compares population with targetPopulation, which is the summed population of the buildings
 * walked through chainList. Depending on the result, it reoccupies or creates buildings near
 * bestLot, or vacates one near worstLot, and then recomputes the target. createBuilding and
 * removeBuildingAt keep the two needs counters in step with the buildings added or removed.
 */
public abstract class Building extends EmptyListener
{
	public int unsuppliedPeriods;
	public int population;
	public int id;

	/**
	 * Inclusive largest x of the footprint; cells run from maxX - width + 1 to maxX, and maxY
	 * works the same way with height.
	 */
	public int maxX;

	public int maxY;
	public int width;
	public int height;
	/**
	 * Count of footprint cells whose occupancy bit is clear; it sizes getMaxPopulation and
	 * getAveragePopulation.
	 */
	public int area;
	public SortedSpriteList buildings;
	public DataHolder chainList;
	public int kind;

	public byte densityLevel;

	/**
	 * A set bit removes the cell from the zone: getBuildingAt returns null there, canPlace refuses
	 * it and updateTargets skips it.
	 */
	public BitArray occupancy;
	/**
	 * Outside the tutorial, new buildings go only on cells with this bit set, and
	 * getAvailableDemand counts only such cells.
	 */
	public BitArray claimed;
	/**
	 * Recomputed at the end of each updatePopulation step that acts.
	 */
	public int targetPopulation;

	/**
	 * Ticks during which growth does nothing; it is set to 5 when a building is vacated and
	 * decremented only in onTick.
	 */
	private int cooldown;

	private int seed;

	private RandomSource random;

	/**
	 * Counters for index 0 and 1, lowered by each created building's getValue and raised again
	 * when removeBuildingAt drops one.
	 */
	public int[] needs = new int[2];
	public int[] supplied = new int[2];

	/**
	 * A positive entry is what isSupplied counts as supplied.
	 */
	public int[] supplyPercent = new int[2];

	/* -1 once construction has finished */
	public int buildProgress;

	public CityManager cityMap;

	private CityStartState cityStart;
	/**
	 * While set, the redevelopment sweep in updatePopulation may run; a full sweep with no
	 * placement clears it, and removeBuildingAt or the full constructor sets it.
	 */
	public boolean dirty;
	/**
	 * Start point (x, y) for growth searches, chosen by updateTargets; worstLot is the start point
	 * for vacating.
	 */
	private short[] bestLot;
	private short[] worstLot;

	/**
	 * With a stream, only population is read and seed keeps its current value (-1 from the full
	 * constructor); without one, a random seed is drawn. In both cases the generator is reseeded
	 * last.
	 */
	public final void initialize(ByteStream stream)
	{
		if (stream != null)
		{
			population = stream.readInt();
		}
		else
		{
			seed = RandomUtil.randomInt(0, 100);
		}

		random.seed = seed;
	}

	/**
	 * Floors the counter at 1, so a need of -3 or 0 reads as 1 and a need of 7 stays 7.
	 */
	public final int getNeed(byte index)
	{
		int delta = this.needs[index];
		int normalizedDelta = 1;

		if (delta > 1)
		{
			normalizedDelta = delta;
		}

		return normalizedDelta;
	}

	/**
	 * Walks all width*height bits in index order; returns true only when every cell is excluded,
	 * and also for an empty footprint.
	 */
	public final boolean isFullyOccupied()
	{
		int idx = 0;

		for (int row = 0; row < this.width; ++row)
		{
			for (int col = 0; col < this.height; ++col)
			{
				if (!this.occupancy.getBit(idx++))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Accepts the half-open ranges (maxX - width, maxX] and (maxY - height, maxY]; for maxX 10 and
	 * width 3 that means x 8, 9 and 10.
	 */
	public final boolean isInsideFootprint(int x, int y)
	{
		boolean inside;

		if (x > this.maxX - this.width && x <= this.maxX && y > this.maxY - this.height && y <= this.maxY)
		{
			inside = true;
		}
		else
		{
			inside = false;
		}

		return inside;
	}

	/**
	 * toIndex does no range check, so coordinates should lie inside the footprint.
	 */
	public final boolean isOccupiedAt(int x, int y)
	{
		return this.occupancy.getBit(this.toIndex(x, y));
	}

	/**
	 * Returns false as soon as any footprint cell passes canPlace at size 1, so true means no
	 * single free cell is left for a new building.
	 */
	private boolean isAreaClear()
	{
		for (int row = 0; row < this.width; ++row)
		{
			for (int col = 0; col < this.height; ++col)
			{
				if (this.canPlace(this.maxX - row, this.maxY - col, 1))
				{
					return false;
				}
			}
		}

		return true;
	}

	public final void onGameTime(int delta)
	{
		if (this.buildProgress != -1)
		{
			this.buildProgress += delta;

			// Example: buildProgress 2500 gives 50 percent, so a population of 1000 scales to 500;
			// from 5000 on, the percent clamps to 100.
			int percent = this.buildProgress * 100 / 5000;
			int clamped = 100;

			if (percent < 100)
			{
				clamped = percent;
			}

			int scaled = clamped * this.population / 100;

			// The condition is rechecked on each pass because updatePopulation refreshes
			// targetPopulation; at most 10 steps run per call.
			for (int tick = 0; scaled - this.targetPopulation >= 100 && tick < 10; ++tick)
			{
				this.updatePopulation();
			}

			// Completion is reported to the session and progress is set to -1, after which onTick
			// and updateTargets start acting.
			if (this.buildProgress >= 5000)
			{
				Game session;
				(session = ((GameMain)simcitydeluxe.game.main).state.cityStart.session).completeBuilding(this);

				if (session.hud != null)
				{
					session.hud.refreshStats();
				}

				this.buildProgress = -1;
			}
		}
	}

	/**
	 * Only a finished zone grows or shrinks here, and only here does the vacate cooldown count
	 * down.
	 */
	public final void onTick()
	{
		if (this.buildProgress == -1)
		{
			this.updatePopulation();

			if (this.cooldown > 0)
			{
				--this.cooldown;
			}
		}
	}

	/**
	 * Scans by increasing x, then increasing y, over cells that are not excluded; ties keep the
	 * first cell found because both comparisons are strict.
	 */
	public void updateTargets(NetworkPlanner planner)
	{
		if (this.buildProgress == -1)
		{
			CityModel cityModel = ((GameMain)simcitydeluxe.game.main).state.cityStart.city;
			boolean areaClear = this.isAreaClear();
			int mx = this.maxX;
			int my = this.maxY;
			int bestValue = Limits.intMin;
			int minValue = Limits.intMax;
			int x = this.maxX - this.width + 1;
			int y = this.maxY - this.height + 1;
			int bestX = x;
			int bestY = y;
			int minX = x;
			int minY = y;

			for (; x <= mx; ++x)
			{
				for (int cy = y; cy <= my; ++cy)
				{
					if (this.isOccupiedAt(x, cy))
					{
						continue;
					}

					int score;

					// worstLot considers every non-excluded cell, including built ones.
					if ((score = cityModel.evaluateLot(x, cy)) < minValue)
					{
						minValue = score;
						minX = x;
						minY = cy;
					}

					// A built cell can become bestLot only when no free placeable cell remains,
					// which is when updatePopulation redevelops instead of building on empty land.
					if (this.cityMap.isBuildingAt(x, cy) && !areaClear)
					{
						continue;
					}

					if (score > bestValue)
					{
						bestValue = score;
						bestX = x;
						bestY = cy;
					}
				}
			}

			// If no cell qualifies, both lots fall back to the footprint's lowest x and y corner.
			this.bestLot[0] = (short)bestX;
			this.bestLot[1] = (short)bestY;

			this.worstLot[0] = (short)minX;
			this.worstLot[1] = (short)minY;
		}
	}

	/**
	 * Caps at getMaxPopulation and returns what did not fit: with max 500, population 450 and
	 * delta 100, population becomes 500 and 50 is returned.
	 */
	public final int addPopulation(int delta)
	{
		int max = this.getMaxPopulation();
		int before = this.population;
		int sum = this.population + delta;
		int next = max;

		if (sum < max)
		{
			next = sum;
		}

		this.population = next;

		return delta - (this.population - before);
	}

	/**
	 * Floors at zero and returns the shortfall: with population 30 and delta 50, population
	 * becomes 0 and 20 is returned; a removal that fits returns 0.
	 */
	public final int removePopulation(int delta)
	{
		int remaining = this.population - delta;
		int next = 0;

		if (remaining > 0)
		{
			next = remaining;
		}

		this.population = next;

		return this.population - remaining;
	}

	/**
	 * Capped at 99999, so density 50 over 2500 cells gives 99999 rather than 125000.
	 */
	public final int getMaxPopulation()
	{
		int i;

		if (99999 < (i = this.getDensity() * this.area))
		{
			i = 99999;
		}

		return i;
	}

	public abstract int getDensity();

	/**
	 * Counts cells that are both not excluded and claimed, turns them into capacity at density per
	 * cell capped at 99999, and returns the part population has not yet filled, never below zero.
	 */
	public final int getAvailableDemand()
	{
		int density = this.getDensity();
		int free = 0;
		int cells = this.height * this.width;

		for (int cell = 0; cell < cells; ++cell)
		{
			if (!this.occupancy.getBit(cell))
			{
				if (this.claimed.getBit(cell))
				{
					++free;
				}
			}
		}

		int demand;

		if (99999 < (demand = density * free))
		{
			demand = 99999;
		}

		int available;

		if ((available = demand - this.population) < 0)
		{
			available = 0;
		}

		return available;
	}

	/**
	 * Integer division, so 250 over 100 cells gives 2; an empty area gives 0 instead of dividing
	 * by zero.
	 */
	public final int getAveragePopulation()
	{
		int cells;
		int avg;

		if ((cells = this.area) == 0)
		{
			avg = 0;
		}
		else
		{
			avg = this.population / cells;
		}

		return avg;
	}

	/**
	 * The default returns population unchanged; subclasses may override it.
	 */
	public int moveTowardJobs(int jobs)
	{
		return this.population;
	}

	public int getLandValue()
	{
		return 0;
	}

	public final boolean isSupplied(byte index)
	{
		boolean supplied;

		if (this.supplyPercent[index] > 0)
		{
			supplied = true;
		}
		else
		{
			supplied = false;
		}

		return supplied;
	}

	/**
	 * True only when both index 0 and index 1 have a positive supplyPercent.
	 */
	public final boolean isFullySupplied()
	{
		boolean all = true;

		for (int i = 0; i <= 1; ++i)
		{
			all &= this.isSupplied((byte)i);
		}

		return all;
	}

	/**
	 * area moves by one on every call regardless of the bit's previous value, so callers should
	 * only flip a cell to the opposite state.
	 */
	public final void setCell(int x, int y, boolean occupied)
	{
		int index = this.toIndex(x, y);
		this.occupancy.setBit(index, occupied);

		if (occupied)
		{
			--this.area;
		}
		else
		{
			++this.area;
		}
	}

	/**
	 * Leaves the footprint, the buildings list and both bit arrays unset; only chainList, the lot
	 * pairs and the generator are created.
	 */
	public Building()
	{
		this.chainList = new DataHolder();
		this.bestLot = new short[2];
		this.worstLot = new short[2];
		this.random = new RandomSource();
	}

	/**
	 * Starts as finished (buildProgress -1) and dirty, with both lots at the corner (maxX, maxY)
	 * and every cell included but unclaimed.
	 */
	public Building(int kind, byte densityLevel, int maxX, int maxY, int width, int height)
	{
		this.maxX = maxX;
		this.maxY = maxY;
		this.width = width;
		this.height = height;
		this.area = this.width * this.height;
		this.buildings = new SortedSpriteList();
		this.chainList = new DataHolder(this.buildings);
		this.kind = kind;
		this.densityLevel = densityLevel;
		this.occupancy = new BitArray(this.width * this.height);
		this.claimed = new BitArray(this.width * this.height);
		this.bestLot = StatsTracker.makeShortPair((short)maxX, (short)maxY);
		this.worstLot = StatsTracker.makeShortPair((short)maxX, (short)maxY);
		this.seed = -1;
		this.random = new RandomSource();
		this.buildProgress = -1;
		this.cityMap = CityManager.getInstance();
		this.cityStart = ((GameMain)simcitydeluxe.game.main).state.cityStart;
		this.dirty = true;

		for (int i = 0; i < this.needs.length; ++i)
		{
			this.needs[i] = 0;
		}

		for (int i = 0; i < this.supplied.length; ++i)
		{
			this.supplied[i] = 0;
		}

		for (int i = 0; i < this.supplyPercent.length; ++i)
		{
			this.supplyPercent[i] = 0;
		}
	}

	/**
	 * needs are refunded and the list entry dropped only when forced or when the building is
	 * ruined, but the city removal and the dirty flag apply to any building found, so the next
	 * sweep runs again.
	 */
	public final void removeBuildingAt(int x, int y, boolean force)
	{
		CityBuilding building;

		if ((building = this.getBuildingAt(x, y)) != null)
		{
			if (force || building.isRuined())
			{
				for (int i = 0; i <= 1; ++i)
				{
					this.needs[i] += building.getValue((byte)i);
				}

				this.buildings.remove(building);
			}

			((GameMain)simcitydeluxe.game.main).state.cityStart.city.removeBuilding(building, force, false);
			this.dirty = true;
		}
	}

	/**
	 * Rewinds the shared iterator to the list head before summing, so any walk already in progress
	 * on chainList.data restarts.
	 */
	public final int getTotalPopulation()
	{
		int total = 0;
		NodeIterator it;

		(it = this.chainList.data).current = null;
		it.next = it.list.head;

		while (this.chainList.data.hasNext())
		{
			total += ((CityBuilding)this.chainList.data.next()).getPopulation();
		}

		return total;
	}

	/**
	 * (x, y) is the largest-coordinate corner; the size-by-size square extends toward lower x and
	 * y, and after the terrain check each of its cells must be included and free of buildings.
	 */
	public final boolean canPlace(int x, int y, int size)
	{
		if (!this.cityStart.terrain.isAreaEmpty(x, y, size))
		{
			return false;
		}
		else
		{
			for (int dx = 0; dx < size; ++dx)
			{
				for (int dy = 0; dy < size; ++dy)
				{
					if (this.isOccupiedAt(x - dx, y - dy) || this.cityMap.isBuildingAt(x - dx, y - dy))
					{
						return false;
					}
				}
			}

			return true;
		}
	}

	/**
	 * Checks the four edge neighbours that lie in the footprint, not diagonals, and stops after
	 * the first pair once one of them has population.
	 */
	public final boolean hasPopulatedNeighbor(int x, int y)
	{
		boolean found = false;

		for (int dir = -1; dir <= 1 && !found; dir += 2)
		{
			int nx = x + dir;
			int ny = y + dir;

			boolean populated;

			if (this.isInsideFootprint(nx, y))
			{
				CityBuilding building = this.getBuildingAt(nx, y);

				if (building != null && building.getPopulation() > 0)
				{
					populated = true;
				}
				else
				{
					populated = false;
				}

				found |= populated;
			}

			if (this.isInsideFootprint(x, ny))
			{
				CityBuilding building = this.getBuildingAt(x, ny);

				if (building != null && building.getPopulation() > 0)
				{
					populated = true;
				}
				else
				{
					populated = false;
				}

				found |= populated;
			}
		}

		return found;
	}

	/**
	 * Excluded cells never report a building; otherwise only a zoned building entity is returned.
	 */
	private CityBuilding getBuildingAt(int x, int y)
	{
		if (!this.isOccupiedAt(x, y))
		{
			Entity entity = this.cityMap.findEntityAt(x, y);

			if (entity != null && entity.isBuilding())
			{
				CityBuilding building = (CityBuilding)entity;

				if (building.isZoned())
				{
					return building;
				}
			}
		}

		return null;
	}

	/**
	 * Spirals from start with the larger side as radius. With vacant true, it returns the first
	 * building in the footprint whose savedType is not -1; with vacant false, the first whose
	 * savedType is -1 and whose capacity is at least 300.
	 */
	private CityBuilding findTarget(short[] start, boolean vacant)
	{
		SpiralIterator spiral = ((GameMain)simcitydeluxe.game.main).state.spiral;
		short startX = start[0];
		short startY = start[1];
		int wide;
		int big;

		if ((wide = this.width) > (big = this.height))
		{
			big = wide;
		}

		spiral.reset(startX, startY, big);

		while (spiral.hasNext())
		{
			spiral.advance();

			int px = spiral.x;
			int py = spiral.y;

			if (this.isInsideFootprint(px, py))
			{
				CityBuilding building;

				if ((building = this.getBuildingAt(px, py)) != null)
				{
					boolean isVacant;

					if (building.savedType != -1)
					{
						isVacant = true;
					}
					else
					{
						isVacant = false;
					}

					if (vacant == isVacant && (vacant || building.getCapacity() >= 300))
					{
						return building;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Subtracting getValue from needs here is undone by removeBuildingAt, so the two must stay
	 * paired.
	 */
	public final CityBuilding createBuilding(int x, int y, byte type, boolean flag)
	{
		CityBuilding building = this.cityStart.build(type, x, y, flag);

		this.cityStart.terrain.cursor.applyMode();
		this.buildings.insertSorted(building);

		for (int i = 0; i <= 1; ++i)
		{
			this.needs[i] -= building.getValue((byte)i);
		}

		return building;
	}

	/**
	 * Offset in x plus offset in y times width; for maxX 10, maxY 20 and width 3, cell (9, 19)
	 * maps to 1 + 1*3 = 4.
	 */
	public final int toIndex(int x, int y)
	{
		return this.maxX - x + (this.maxY - y) * this.width;
	}

	/**
	 * Acts only when population and targetPopulation differ by 100 or more. When population is
	 * above the target, the zone grows by reoccupying, building on free land or redeveloping; when
	 * it is below, one building is vacated unless the zone is at capacity.
	 */
	private void updatePopulation()
	{
		int needsUpdate;

		if (Math.abs(this.population - this.targetPopulation) >= 100)
		{
			needsUpdate = 1;
		}
		else
		{
			needsUpdate = 0;
		}

		if (needsUpdate != 0)
		{
			int pop;

			short sx;
			int ty;

			if ((pop = this.population) > this.targetPopulation)
			{
				int handled;

				int tx;

				// A recent vacate blocks growth: the step counts as handled and nothing is built.
				if (this.cooldown > 0)
				{
					handled = 1;
				}
				else
				{
					CityBuilding building;

					if ((building = this.findTarget(this.bestLot, true)) != null)
					{
						building.setVacant(false);
						handled = 1;
					}
					else
					{
						handled = 0;
					}
				}

				if (handled == 0)
				{
					// A free placeable cell still exists, so the step builds on empty land nearest
					// bestLot.
					if (!this.isAreaClear())
					{
						short[] bestLot = this.bestLot;
						SpiralIterator spiral = ((GameMain)simcitydeluxe.game.main).state.spiral;
						short sx1 = bestLot[0];
						short sy1 = bestLot[1];
						int wide;
						int big;

						if ((wide = this.width) > (big = this.height))
						{
							big = wide;
						}

						spiral.reset(sx1, sy1, big);

						int found;

						while (true)
						{
							if (!spiral.hasNext())
							{
								found = -1;
								break;
							}

							spiral.advance();

							int px = spiral.x;
							int py = spiral.y;

							if (this.isInsideFootprint(px, py) && this.canPlace(px, py, 1))
							{
								int index = this.toIndex(px, py);
								int reachable;

								// Outside the tutorial, a cell must be claimed before it can be
								// used.
								if (!this.claimed.getBit(index) && !this.cityStart.isTutorial())
								{
									reachable = 0;
								}
								else
								{
									reachable = 1;
								}

								int free;

								if (!this.occupancy.getBit(index) && reachable != 0)
								{
									free = 1;
								}
								else
								{
									free = 0;
								}

								if (free != 0)
								{
									// x in the high 16 bits, y in the low 16 bits
									found = px << 16 | py & 0xffff;
									break;
								}
							}
						}

						// If the spiral ended empty, found is -1 and tx becomes -1, so no building
						// is attempted.
						tx = found >> 16;
						sx = (short)found;
						ty = sx;

						if (tx != -1)
						{
							byte type = (byte)this.kind;
							int deficit = this.population - this.targetPopulation;
							byte tileLevel = (byte)(this.densityLevel + 1);

							// Tries the largest square first (densityLevel + 1) down to 1; the
							// square must stay inside the footprint, be placeable, and have a tile
							// type for this kind and the current deficit.
							for (int size = this.densityLevel + 1; size > 0; --size)
							{
								byte tile;

								if (this.maxX - this.width >= tx - size + 1 || this.maxY - this.height >= ty - size + 1 || !this.canPlace(tx, ty, size))
								{
									continue;
								}

								if ((tile = TerrainData.current().findType(type, tileLevel, size, deficit, this.hasPopulatedNeighbor(tx, ty))) == -1)
								{
									continue;
								}

								this.createBuilding(tx, ty, tile, true);
								break;
							}
						}
					}
					else
					{
						// No free cell is left, so existing cells are swept from bestLot toward
						// lower x, wrapping rows, looking for small buildings to replace with a
						// larger or more populous tile.
						sx = this.bestLot[0];
						short sy = this.bestLot[1];
						int cx = sx;
						short cy = sy;
						int running = 1;
						int ty2;
						int tx2;

						search:
						while (true)
						{
							if (!this.dirty)
							{
								break;
							}

							if (running == 0)
							{
								break;
							}

							tx2 = cx;
							ty2 = cy;

							TerrainData terrain = TerrainData.current();
							byte tileLevel = (byte)(this.densityLevel + 1);
							int span = this.densityLevel + 1;

							while (true)
							{
								int placed;

								if (span > 0)
								{
									byte tile;
									int tileSize;

									if (this.maxX - this.width >= tx2 - span + 1 || this.maxY - this.height >= ty2 - span + 1 || (tile = terrain.findType((byte)this.kind, tileLevel, span, 999999, false)) == -1)
									{
										--span;
										continue;
									}

									CityBuilding building;
									int matched;
									int fits = 1;
									matched = 0;

									// Either one building already matches the tile size and is
									// anchored exactly at this cell, or every cell of the span
									// square must hold a size-1 building that is neither planned
									// nor abandoned.
									if ((building = this.getBuildingAt(tx2, ty2)) != null && building.getSize() == terrain.getSize(tile) && building.x == tx2 && building.y == ty2 && !building.isPlanned() && !building.isAbandoned())
									{
										matched = 1;
									}
									else
									{
										for (int y = ty2; y > ty2 - span && fits != 0; --y)
										{
											for (int x = tx2; x > tx2 - span && fits != 0; --x)
											{
												if ((building = this.getBuildingAt(x, y)) != null && building.getSize() == 1 && !building.isPlanned() && !building.isAbandoned())
												{
													continue;
												}

												fits = 0;
											}
										}
									}

									if (fits == 0)
									{
										--span;
										continue;
									}

									int ok = 1;

									// A matching building is replaced only if the tile's value at
									// index 5 exceeds its current population.
									if (matched != 0 && terrain.readValue(tile, 5, false, false) <= building.getPopulation())
									{
										ok = 0;
									}

									if (ok == 0)
									{
										--span;
										continue;
									}

									tileSize = terrain.getSize(tile);

									// Clears every building under the new tile before creating it;
									// a placement ends the whole sweep for this step.
									for (int y = ty2; y > ty2 - tileSize; --y)
									{
										for (int x = tx2; x > tx2 - tileSize; --x)
										{
											this.removeBuildingAt(x, y, true);
										}
									}

									this.createBuilding(tx2, ty2, tile, true);
									placed = 1;
								}
								else
								{
									placed = 0;
								}

								if (placed == 0)
								{
									ty2 = cy;
									tx2 = cx;
									CityBuilding building;
									int size;
									int extent = 1;

									// Skips past a multi-cell building anchored at this x, unless
									// the start cell lies within its span on this row, so the
									// cursor can still land exactly on the start and end the
									// sweep.
									if ((building = this.getBuildingAt(cx, cy)) != null && (size = building.getSize()) > 1 && building.x == cx && (sy != cy || sx < cx - size + 1 || sx > cx))
									{
										extent = size;
									}

									int nextX;

									// At the left edge, wraps to maxX and moves one row toward
									// lower y, or back to maxY from the lowest row.
									if (tx2 == this.maxX - this.width + extent)
									{
										if (ty2 > this.maxY - this.height + 1)
										{
											nextX = this.maxX;
											--ty2;
										}
										else
										{
											nextX = this.maxX;
											ty2 = this.maxY;
										}
									}
									else
									{
										nextX = tx2 - extent;
									}

									int packed = nextX << 16 | ty2 & 0xffff;
									cx = packed >> 16;
									cy = (short)packed;

									// A full cycle with no placement clears dirty, so later steps
									// skip the sweep until a removal sets it again.
									if (cx == sx && cy == sy)
									{
										running = 0;
										this.dirty = false;
									}

									break;
								}
								else
								{
									break search;
								}
							}
						}
					}
				}
			}
			else
			{
				CityBuilding building;

				// Population is below target: unless at capacity, the first non-vacant building of
				// capacity 300 or more near worstLot is vacated and growth is blocked for 5 ticks.
				if (pop != this.getMaxPopulation() && (building = this.findTarget(this.worstLot, false)) != null)
				{
					building.setVacant(true);
					this.cooldown = 5;
				}
			}

			// Recomputed even when nothing changed, so the loop in onGameTime sees the latest
			// built total.
			this.targetPopulation = this.getTotalPopulation();
		}
	}

	/** True while the zone lacks power or water. */
	public final boolean isPending()
	{
		return !this.isFullySupplied();
	}

	/** Sets the population the zone grows to while it is being built. */
	public final void setPopulation(int population)
	{
		this.population = population;
	}
}
