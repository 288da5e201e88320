/**
 * Models one placed building whose numbers come from its row in a type table, and whose lifecycle
 * is a state byte moved by three callbacks: onGameTime runs updateWork, onFrame runs advanceTimer
 * and onTick runs tick. A planned building (state 1) reaches 9 in updateWork, tick moves 9 to 11
 * after four steps, and updateWork then removes a state 10 or 11 building or marks its grid cell.
 * Construction runs 3, 4, 5, then 0, and abandonment runs 6 to 8 after 6000 ticks. applyEffects
 * and applyRate add the type's layer effects and running cost to the city's density map and
 * budget. Ruin withdraws the layer effects and a type change withdraws both, each time by adding
 * negated amounts.
 */
public final class CityBuilding extends Entity
{
  /**
   * Rows are indexed by type; the getters here read its columns 2, 3, 5, 12 and 13.
   */
  public TerrainData typeTable;
  public byte type;
  /**
   * Type held while the building is vacant; -1 means not vacant, and setVacant restores type from
   * it.
   */
  public byte savedType;
  /**
   * Counts tick calls since the last state change; state 4 leaves after 2 steps and states 9 and
   * 11 after 4.
   */
  public byte stepCounter;
  /**
   * Summed by updateWork; a planned building leaves state 1 once it reaches 4000.
   */
  public int workTicks;
  /**
   * Summed by advanceTimer; states 6 and 7 end once it reaches 6000, and with a complete queue it
   * also ends state 1 at 4000.
   */
  public int elapsedTicks;
  /**
   * Running totals for indices 0 and 1, measured against baseValues by getPercent.
   */
  public int[] accumulators = new int[2];
  /**
   * Copied from table columns 12 and 13 at construction; getValue hides them while ruined.
   */
  private int[] baseValues;
  /**
   * Lifecycle code; every transition also zeroes stepCounter, workTicks and elapsedTicks so the
   * next threshold counts from entry.
   */
  public byte state;
  /**
   * Cleared by every setVacant call.
   */
  public boolean pending;
  /**
   * Whether this building's effects are currently added to the density map; applyEffects compares
   * against it so a repeated call with the same flag changes nothing.
   */
  public boolean active;
  public int openSide;

  public final int getCapacity()
  {
    return typeTable.readValue(type, 2, false, false);
  }

  public final int getRate()
  {
    // Planned (1) and finished (9, 11) buildings report no rate, so applyRate books nothing for
    // them.
    if (isBeingRemoved())
      return 0;
    return typeTable.readValue(type, 3, false, false);
  }

  public final byte getCostType()
  {
    // First match wins: a type not of kind 3 gets 4, then a positive column 12 gives 0, column 13
    // gives 1, the effect at getTileOffset(13) = 8 gives 2, and membership in kind list 8 gives 3;
    // anything else falls to 4.
    if (!this.typeTable.kindMatches(this.type, (byte)3)) return 4;
    if (typeTable.readValue(type, 12, false, false) > 0) return 0;
    if (typeTable.readValue(type, 13, false, false) > 0) return 1;
    if (typeTable.readEffect(type, getTileOffset((byte)13), true, false) > 0) return 2;

    int found = -1;

    // first layer between 4 and 11 whose list holds this type
    search: for (int l = 4; l < 12; l++) {
      IntArrayList layer = typeTable.typesByKind[l];
      int count = layer.capacity();
      for (int j = 0; j < count; j++) {
        if (layer.items[j] == type) {
          found = l;
          break search;
        }
      }
    }

    // The search stops at the first list holding the type, so a type also listed in lists 4 to 7
    // gets 4 even if list 8 holds it.
    if (found == 8) return 3;
    return 4;
  }

  public final int getValue(byte index)
  {
    // A ruined building (state 8) reports 0, which also makes getPercent return 100 and hasDeficit
    // false.
    if (isRuined())
      return 0;
    return this.baseValues[index];
  }

  public final int getPercent(byte index) {
    // Gives 100 when the base is 0; otherwise 100 minus the absolute gap between base and
    // accumulator as a percent of base, e.g. base -50, accumulator -20: |(-50 + 20) * 100 / -50| =
    // 60, so 40. A gap larger than the base gives a negative result.
    int percent = 100;
    int currentBase = getValue(index);
    if (currentBase != 0) {
      percent = 100 - Math.abs((getValue(index) - this.accumulators[index]) * 100 / currentBase);
    }
    return percent;
  }

  public final void addAccumulated(byte index, int value) {
    this.accumulators[index] += value;
    // Effects are rechecked only when a base value is negative: they are added if shouldRefresh
    // holds and withdrawn otherwise.
    if (hasDeficit()) {
      applyEffects(shouldRefresh());
    }
  }

  public final int getEffectRadius() {
    // Reads column 17 from the game-wide buildingTypes table, not from typeTable.
    return ((GameMain)simcitydeluxe.game.main).state.cityStart.buildingTypes.readValue(this.type, 17, false, false);
  }

  public final int getPopulation() {
    return this.typeTable.readValue(this.type, 5, false, false);
  }

  public final void setVacant(boolean vacant) {
    // -1 in savedType marks a building that is not vacant.
    boolean wasVacant = this.savedType != -1;
    if ((!wasVacant) && (vacant)) {
      // Swaps to the type the table finds for this type's column 0 and size; changeType withdraws
      // effects and rate and keeps the old type in savedType.
      changeType(this.typeTable.findType((byte)this.typeTable.readValue(this.type, 0, false, false), (byte)0, getSize(), 0, true));
    } else if ((wasVacant) && (!vacant)) {
      // Restores the saved type and re-adds its effects and rate, undoing changeType.
      this.type = this.savedType;
      this.savedType = -1;
      applyEffects(true);
      applyRate(true);
    }
    this.pending = false;
  }

  public final boolean isNew()
  {
    return this.state == 0;
  }

  public final boolean isBuilding() {
    return true;
  }

  public final boolean isFinished() {
    return (this.state == 9) || (this.state == 11);
  }

  public final boolean isBeingRemoved() {
    return (isFinished()) || (isPlanned());
  }

  public final boolean isConstructing() {
    return (this.state >= 2) && (this.state <= 5);
  }

  private boolean isIdle() {
    // Excludes states 1, 2 to 5, 8, 9 and 11, leaving 0, 6, 7 and 10 among the codes this class
    // tests.
    return (!isBeingRemoved()) && (!isConstructing()) && (!isRuined());
  }

  public final boolean isAbandoned() {
    return this.state == 6;
  }

  public final boolean isRuined() {
    return this.state == 8;
  }

  public final boolean isDecaying() {
    return (isAbandoned()) || (this.state == 7) || (isRuined());
  }

  public final boolean isPlanned() {
    return this.state == 1;
  }

  public final boolean shouldRefresh() {
    boolean vacant = this.savedType != -1;
    // A vacant building is never refreshed; otherwise it needs an idle state and no deficient
    // index.
    boolean idle = (!vacant) && (isIdle());
    return (idle) && (!hasDeficientBranch());
  }

  public final boolean hasDeficit() {
    for (int i = 0; i < 2; i++) {
      // Tests the base values, not the accumulators; either one being negative counts.
      if (getValue((byte)i) < 0) {
        return true;
      }
    }
    return false;
  }

  public final boolean isDeficient(byte index) {
    // A percent below 100 means the accumulator differs from the negative base.
    return (isIdle()) && (getValue(index) < 0) && (getPercent(index) < 100);
  }

  public final boolean hasDeficientBranch() {
    boolean result = false;
    // Stops at the first deficient index.
    for (int i = 0; (i < 2) && (!result); i++) {
      result = isDeficient((byte)i);
    }
    return result;
  }

  public final boolean isZoned() {
    // Kinds 0, 1 and 2 count as zoned; updateWork marks their grid cell instead of removing them.
    return (this.typeTable.kindMatches(this.type, (byte)0)) || (this.typeTable.kindMatches(this.type, (byte)1)) || (this.typeTable.kindMatches(this.type, (byte)2));
  }

  public final int getSize()
  {
    return typeTable.getSize(this.type);
  }

  public final void updateWork(int elapsed) {
    this.workTicks += elapsed;
    boolean terminal = this.state == 11;
    // States 10 and 11 skip the lifecycle steps: zoned buildings have their grid cell marked,
    // others are removed from the city, and terminal tells both whether the state was 11.
    if ((this.state != 10) && (!terminal)) {
      // Parsed as planned && ((queue complete && elapsedTicks >= 4000) || workTicks >= 4000), e.g.
      // workTicks 4100 leaves state 1 whatever the queue says.
      if ((isPlanned()) && ((((GameMain)simcitydeluxe.game.main).state.cityStart.playState.queue.isComplete()) && (this.elapsedTicks >= 4000) || (this.workTicks >= 4000))) {
        ((GameMain)simcitydeluxe.game.main).state.cityStart.city.map.tileMap.setFlagRect(this);
        this.stepCounter = 0;
        this.workTicks = 0;
        this.elapsedTicks = 0;
        // tick carries state 9 on to 11 after four steps.
        this.state = 9;
        return;
      }
      // isBeingRemoved is false in states 2 to 5, so this reduces to isConstructing; only 3 and 5
      // move here, tick moves 4, and 2 is left as is.
      if ((!isBeingRemoved()) && (isConstructing())) {
        switch (this.state) {
        case 3:
          this.stepCounter = 0;
          this.workTicks = 0;
          this.elapsedTicks = 0;
          this.state = 4;
          break;
        case 5:
          this.stepCounter = 0;
          this.workTicks = 0;
          this.elapsedTicks = 0;
          this.state = 0;
          break;
        }
      }
    }
    else if (isZoned())
      ((GameMain)simcitydeluxe.game.main).state.cityStart.city.grid.markCell(this.x, this.y, false, terminal);
    else
      ((GameMain)simcitydeluxe.game.main).state.cityStart.city.removeBuilding(this, terminal, true);
  }

  public final void advanceTimer(int elapsed)
  {
    this.elapsedTicks += elapsed;
    // Only states 6 and 7 count down; other states just accumulate elapsedTicks, which updateWork
    // reads for state 1.
    if ((!isAbandoned()) && (this.state != 7))
      return;
    // After 6000 ticks an abandoned building becomes ruined and its layer effects are withdrawn,
    // while state 7 returns to 0.
    if (this.elapsedTicks >= 6000) {
      if (isAbandoned()) {
        this.stepCounter = 0;
        this.workTicks = 0;
        this.elapsedTicks = 0;
        this.state = 8;
        applyEffects(false);
        return;
      }
      this.stepCounter = 0;
      this.workTicks = 0;
      this.elapsedTicks = 0;
      this.state = 0;
    }
  }

  public final void tick()
  {
    // Counts in every state; outside 4, 9 and 11 nothing resets it and the byte wraps past 127.
    this.stepCounter = ((byte)(this.stepCounter + 1));
    // States 9 and 11 move to 11 on the fourth step; once in 11 this repeats every four steps and
    // only restarts the counters.
    if ((isFinished()) && (4 <= this.stepCounter)) {
      this.stepCounter = 0;
      this.workTicks = 0;
      this.elapsedTicks = 0;
      this.state = 11;
    }
    // State 4 moves to 5 on the second step, and updateWork then takes 5 to 0.
    if ((this.state == 4) && (this.stepCounter >= 2)) {
      this.stepCounter = 0;
      this.workTicks = 0;
      this.elapsedTicks = 0;
      this.state = 5;
    }
  }

  public final void onEnter() {
  }

  public static int getTileOffset(byte index)
  {
    // Maps indices 5 to 14 onto 0 to 9, e.g. 13 gives 14 - 6 = 8; any other index keeps -1 and
    // returns -7.
    int result = -1;
    switch (index) {
    case 5:
      result = 6;
      break;
    case 6:
      result = 7;
      break;
    case 7:
      result = 8;
      break;
    case 8:
      result = 9;
      break;
    case 9:
      result = 10;
      break;
    case 10:
      result = 11;
      break;
    case 11:
      result = 12;
      break;
    case 12:
      result = 13;
      break;
    case 13:
      result = 14;
      break;
    case 14:
      result = 15;
    }

    return result - 6;
  }

  public CityBuilding()
  {
    // Leaves typeTable null and type, savedType and state at 0; only baseValues is allocated.
    super(0, 0);
    this.baseValues = new int[2];
  }

  public CityBuilding(TerrainData map, byte type, int sx, int sy) {
    super(sx, sy);
    this.baseValues = new int[2];
    this.typeTable = map;
    this.type = type;
    // -1 marks the building as not vacant.
    this.savedType = -1;
    this.state = 0;
    for (int l = 0; l < this.accumulators.length; l++) {
      this.accumulators[l] = 0;
    }
    // Base values come from columns 12 and 13, the same columns getCostType tests.
    for (int i = 0; i <= 1; i++)
      this.baseValues[i] = this.typeTable.readValue(this.type, i + 12, false, false);
  }

  public final void applyEffects(boolean apply)
  {
    // The active guard keeps the effects from being added or withdrawn twice.
    if (this.active != apply) {
      // Layers 5 to 8, 10, 13 and 14 are changed; layer 9 is skipped.
      for (int layer = 5; layer <= 10; layer++)
        if (layer != 9)
          applyChange((byte)layer, apply);
      for (int layer = 13; layer <= 14; layer++) {
        applyChange((byte)layer, apply);
      }
      CityModel city = ((GameMain)simcitydeluxe.game.main).state.cityStart.city;
      // Types 98 and 97 also shift the lot scorer's rating bonus by 10 and 5, reversed on
      // withdrawal.
      if (this.type == 98)
        city.lotScorer.ratingBonus += (apply ? 10 : -10);
      else if (this.type == 97) {
        city.lotScorer.ratingBonus += (apply ? 5 : -5);
      }
      this.active = apply;
    }
  }

  private void applyChange(byte layer, boolean apply)
  {
    TerrainData tileData = ((GameMain)simcitydeluxe.game.main).state.cityStart.buildingTypes;
    DensityMap densityMap = CityModel.getInstance().map.signals;
    // The type's effect for this layer; withdrawal negates it so adding and then withdrawing
    // cancel out.
    int delta = tileData.readEffect(this.type, getTileOffset(layer), false, false);

    if (!apply) {
      delta = -delta;
    }
    int radius = getEffectRadius();
    // A radius spreads the delta over nearby map cells; radius 0 changes one city-wide value per
    // layer, as a scorer penalty for penalized layers.
    if (radius != 0) {
      // The disc is centred at the position minus half the size, e.g. size 3 at (100, 60) gives
      // (99, 59).
      int half = getSize() / 2;
      int sx = this.x - half;
      int sy = this.y - half;
      // Only a negative layer-7 delta fades with distance.
      boolean attenuated = (layer == 7) && (delta < 0);
      ZoneScorer scorer = (ZoneScorer)densityMap.layers[layer];
      int minY = sy - radius;
      int maxX = sx + radius;
      int maxY = sy + radius;
      // A cell counts when its distance value is within the radius squared, e.g. radius 3 gives a
      // limit of 9.
      int distanceLimit = MathUtil.power(radius, 2);
      for (int x = sx - radius; x <= maxX; x++) {
        for (int y = minY; y <= maxY; y++) {
          int currentDistance = NetworkPlanner.squaredDistance(x, y, sx, sy);
          // cells outside x 84..167, y 42..125 are skipped
          if ((currentDistance <= distanceLimit) && (x < 168) && (x >= 84) && (y < 126) && (y >= 42))
            if (attenuated) {
              int index = NetworkPlanner.toIndex(x, y);
              // Adds scale per full 32 of distance and clamps at 0, so the delta weakens but never
              // turns positive: delta -20, distance 64, scale 5 gives -10; distance 160 gives +5,
              // clamped to 0.
              int delta2 = delta + currentDistance / 32 * scorer.scale;
              if (0 < delta2) delta2 = 0;
              scorer.setWeight(index, scorer.weightAt(index) + delta2);
            } else {
              int index = NetworkPlanner.toIndex(x, y);
              int oldValue = scorer.weightAt(index);
              int newValue = oldValue + delta;
              scorer.setWeight(index, newValue);
            }
        }
      }
    }
    else if (DensityMap.isPenalized(layer)) {
      ((ZoneScorer)densityMap.layers[layer]).penalty += delta;
    } else {
      // Without a radius, a non-penalized layer shifts the single value the density map stores for
      // it.
      densityMap.setValue(layer, densityMap.getValue(layer) + delta);
    }
  }

  private void applyRate(boolean apply)
  {
    // Booked under getCostType's category; the amount is 0 in states 1, 9 and 11 and is negated on
    // withdrawal.
    int rate = getRate();
    if (!apply) {
      rate = -rate;
    }
    ((GameMain)simcitydeluxe.game.main).state.cityStart.session.budget.addAmount(rate, getCostType());
  }

  public final void changeType(byte newType) {
    // Withdrawal runs before the swap because both amounts are read from the current type;
    // setVacant(false) re-adds them after restoring savedType.
    applyEffects(false);
    applyRate(false);
    this.savedType = this.type;
    this.type = newType;
  }

  public final void onGameTime(int elapsed) {
    updateWork(elapsed);
  }

  public final void onFrame(int elapsed) {
    advanceTimer(elapsed);
  }

  public final void onTick() {
    tick();
  }

  /** True when it runs normally: not being removed, built or ruined. */
  public final boolean isServiceable() {
    return isIdle();
  }

  /** True when it may host a disaster task: neither being removed nor decaying. */
  public final boolean isDamaged() {
    return !isBeingRemoved() && !isDecaying();
  }

  /** True when it can be torn down at once. */
  public final boolean canRemoveNow() {
    // Reads the same queue that updateWork consults: while it is incomplete, a planned building
    // leaves state 1 only once workTicks reaches 4000.
    return !((GameMain)simcitydeluxe.game.main).state.cityStart.playState.queue.isComplete();
  }
}
