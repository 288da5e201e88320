/**
 * Road-layout logic for the map: tells the tool whether a tile can host a road
 * and, once a road is placed, re-evaluates and repaints the road tiles
 * around it.
 */
public final class RoadBuilder {
    /**
     * Tile layers read and written here: NeighbourMask.compute reads layer 1, and all placement
     * and neighbour updates go through applyCellState.
     */
    public TileMap tileMap;
    public Budget resources;
    public BuildingGrid buildingGrid;
    /** Road prototypes, looked up by their topology mask. */
    public ObjectList candidates = new ObjectList(161, 1);
    /** Prototype used when a tile is laid without a matching prototype. */
    public SpriteState defaultRoad = new SpriteState();
    public ChannelState prototypeRecord;
    public IntArrayList prototypeData;
    /** Two reusable staging cells: one for placeObject, one for updateNeighbors. */
    private CellState tileScratch = new CellState();
    private CellState cellScratch = new CellState();
    /**
     * The drag helper calls back into placeObject and commitTile on its owner, which routes drag
     * input through the same placement path.
     */
    public DragState dragState = new DragState();
    /** Number of entries currently in {@link #cornerMarkers}. */
    public int markerCount;
    /** The four corner markers of the current building area. */
    public TileCoord[] cornerMarkers = new TileCoord[4];

    /**
     * Filling every slot up front lets rebuildCornerMarkers call set on all four markers without
     * null checks.
     */
    public RoadBuilder() {
        for (int i = 0; i < 4; i++) {
            cornerMarkers[i] = new TileCoord();
        }
    }

    /**
     * Whether a road can be placed at column <x> and row <y>: the tile must be
     * free or buildable and a road prototype must match its topology.
     */
    public final boolean canPlaceRoad(int x, int y) {
        // A tile counts as free if the tile map reports it placeable or the building grid allows
        // building there; either one is enough.
        boolean free = this.tileMap.isPlaceable(x, y) || this.buildingGrid.canBuildAt(x, y);
        // The non-short-circuit & runs findPrototype even when the tile is not free, so both
        // conditions are always evaluated against layer 1's mask at this cell.
        return free & (findPrototype(NeighbourMask.compute(this.tileMap, (byte) 1, x, y)) != null);
    }

    /**
     * Lays a road at column <x> and row <y> and, once laid, charges one fee.
     */
    public final boolean tryPlaceRoad(int x, int y) {
        // planned and spend are both false, so placeObject adds no cost of 10 here; the only
        // charge is the single amount added below.
        boolean placed = placeObject(x, y, false, false);
        if (placed) {
            this.resources.addAmount(1, (byte) 4);
        }
        return placed;
    }

    /**
     * Clears the road tile at column <x> and row <y>, returning whether there
     * was one.
     */
    public final boolean removeRoad(int x, int y) {
        Building building;
        boolean removed;
        // Only the high byte is compared, against 42496 (0xA600); the low byte, which
        // updateNeighbors reads as a topology code, is ignored here.
        if (!(removed = (this.tileMap.getTile(x, y) & 0xff00) == 42496)) {
            // no road here
        } else {
            // If a building occupies the cell, the tile is restored to a building tile instead of
            // plain ground.
            if ((building = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid.getBuildingAt(x, y)) != null) {
                // The cast applies to kind only, so the low byte is kind*3+densityLevel; for
                // example, kind 2 and density 1 give 0x2a00 | 7 = 0x2a07.
                this.tileMap.setTile((short) (0x2a00 | (byte) building.kind * 3 + building.densityLevel), x, y, true);
                // Marking the building dirty lets it be reprocessed now that its tile was
                // rewritten.
                building.dirty = true;
            } else {
                this.tileMap.placeGround(x, y, true);
            }
            // The road flag is cleared and a 1-cell flag rectangle is set before the map is marked
            // modified, so later mask computations no longer see a road here.
            this.tileMap.setRoad(x, y, false);
            this.tileMap.setFlagRect(x, y, 1, true);
            this.tileMap.modified = true;
            removed = true;
        }
        if (removed) {
            // The mask is recomputed after the road is gone, so the prototype describes the cell's
            // new surroundings.
            SpriteState rdProto = findPrototype(NeighbourMask.compute(this.tileMap, (byte) 1, x, y));
            // Mode 2 selects the after-removal rules in updateNeighbors and passes planned=false
            // to applyCellState.
            updateNeighbors(rdProto, x, y, (byte) 2);
            // Removing a road can change which roads are closest to each corner, so the markers
            // are rebuilt from scratch.
            rebuildCornerMarkers();
            // refund one fee
            this.resources.addAmount(-1, (byte) 4);
        }
        return removed;
    }

    /**
     * Recomputes the four corner markers for the current building area.
     */
    public final void rebuildCornerMarkers() {
        // Markers are filled again in scan order. Slots at or beyond markerCount keep the reset
        // values below, and those values are never compared, because the loop only checks slots
        // under markerCount.
        this.markerCount = 0;
        // reset the markers to the extremes of the area
        this.cornerMarkers[0].set(168, 126, (byte) 5);
        this.cornerMarkers[1].set(0, 126, (byte) 5);
        this.cornerMarkers[2].set(168, 0, (byte) 5);
        this.cornerMarkers[3].set(0, 0, (byte) 5);

        // The scan covers columns 84–167 and rows 42–125, an 84 by 84 window.
        for (int x = 84; x < 168; ++x) {
            for (int y = 42; y < 126; ++y) {
                if (TileCoord.isRoad(this.tileMap.getTile(x, y))) {
                    int cx = x;
                    int cy = y;
                    // The bits are tested in a fixed order: 32 gives 3, then 16 gives 1, 2 gives 2
                    // and 1 gives 0. For example, a mask of 18 (16|2) yields direction 1, because
                    // bit 16 is tested before bit 2.
                    short mask = NeighbourMask.compute(this.tileMap, (byte) 1, x, y);
                    // 5 means no usable direction
                    byte direction = 5;
                    if ((mask & 32) == 32) {
                        direction = 3;
                    } else if ((mask & 16) == 16) {
                        direction = 1;
                    } else if ((mask & 2) == 2) {
                        direction = 2;
                    } else if ((mask & 1) == 1) {
                        direction = 0;
                    }
                    if (direction != 5) {
                        // Each slot d is judged by its own corner's distance. A candidate that is
                        // closer takes the slot, and the position it pushes out is carried on and
                        // tested against the later slots.
                        for (int d = 0; d < this.markerCount; ++d) {
                            int swaped_x = this.cornerMarkers[d].column;
                            int swaped_y = this.cornerMarkers[d].row;
                            // a candidate closer to this corner replaces the stored one, which moves on
                            if (cornerDistance((byte) d, cx, cy) < cornerDistance((byte) d, swaped_x,
                                    swaped_y)) {
                                this.cornerMarkers[d].set(cx, cy, direction);
                                cx = swaped_x;
                                cy = swaped_y;
                                direction = this.cornerMarkers[d].direction;
                            }
                        }
                        // Once four markers are stored, whatever candidate remains after the
                        // cascade is dropped.
                        if (this.markerCount < 4) {
                            this.cornerMarkers[this.markerCount++].set(cx, cy, direction);
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches the prototype list for the road prototype matching the given
     * topology.
     */
    private SpriteState findPrototype(short mask) {
        // This is a linear search where the first entry with an equal mask wins; null is returned
        // when no entry matches.
        SpriteState proto = null;
        for (int i = 0; i < this.candidates.size; i++) {
            SpriteState item = (SpriteState) this.candidates.get(i);
            if (mask == item.mask) {
                proto = item;
                break;
            }
        }
        return proto;
    }

    /**
     * Commits one road tile from the given staging cell and propagates the
     * change to the roads around it.
     */
    public final boolean commitTile(CellState cell, SpriteState proto) {
        // Mode 0 means an unplanned placement, which first marks the building-grid cell. Mode 1
        // means planned and skips that step.
        int x = cell.posX;
        int y = cell.posY;
        int mode;
        if ((mode = cell.planned ? 1 : 0) == 0) {
            this.buildingGrid.markCell(x, y, true, true);
        }
        // Neighbours are re-tiled only if the cell state was applied. On failure, nothing around
        // the cell changes and false is returned.
        if (this.tileMap.applyCellState(cell, true)) {
            updateNeighbors(proto, x, y, (byte) mode);
            return true;
        }
        return false;
    }

    /**
     * Lays the road tile at column <x> and row <y> with the road prototype
     * matching the terrain around. Where no road fits, the default road is
     * laid only when <force> is set; otherwise nothing is placed.
     */
    public final boolean placeObject(int x, int y, boolean planned, boolean spend) {
        if (canPlaceRoad(x, y)) {
            // proto is not null here, because canPlaceRoad has just required a match for the same
            // mask on the same map state.
            SpriteState proto = findPrototype(NeighbourMask.compute(this.tileMap, (byte) 1, x, y));
            this.tileScratch.set(proto.type, x, y, planned);
            // Cost 10 is added only for a new cell. A cell that is already a road or a planned
            // road is not charged again, for example when a drag passes back over it.
            if (spend && !this.tileMap.isPlannedRoad(x, y)
                    && !TileCoord.isRoad(this.tileMap.getTile(x, y))) {
                this.resources.addCost(10);
            }
            return commitTile(this.tileScratch, proto);
        }
        // In this fallback the tile type is -1 and neighbours are updated from defaultRoad.
        // DragState takes the same path once its drag can no longer continue.
        if (planned) {
            this.tileScratch.set((short) -1, x, y, planned);
            return commitTile(this.tileScratch, this.defaultRoad);
        }
        return false;
    }

    /**
     * Re-tiles the roads directly adjacent to the given tile so that they
     * connect to it; mode 2 rebuilds the neighbours after a removal.
     */
    private void updateNeighbors(SpriteState proto, int x, int y, byte mode) {
        // Only mode 1 passes planned=true to applyCellState; modes 0 and 2 both pass false.
        boolean planned = mode == 1;
        // Each item pairs a direction bit (first) with the topology wanted on that neighbour
        // (second).
        for (int i = 0; i < proto.count; i++) {
            ShortPair item = proto.items[i];
            int nx = x;
            int ny = y;
            short direction = item.first;
            // Bit 1 means y+1, 2 means y-1, 16 means x+1 and 32 means x-1. Any other value leaves
            // nx and ny on the tile itself.
            switch (direction) {
                case 1:
                    ny = y + 1;
                    break;
                case 2:
                    ny = y - 1;
                    break;
                case 16:
                    nx = x + 1;
                    break;
                case 32:
                    nx = x - 1;
                    break;
                default:
                    break;
            }
            // topology of the road currently lying on the neighbouring tile
            int neighbourTile;
            // The neighbour's low byte, 0–15, is mapped to a topology code, so for example 7
            // becomes 70. Higher values give -1, which has every bit set, so the bit tests below
            // treat an unrecognised neighbour as having every bit.
            switch (this.tileMap.getTile(nx, ny) & 0xff) {
                case 0:
                    neighbourTile = 0;
                    break;
                case 1:
                    neighbourTile = 40;
                    break;
                case 2:
                    neighbourTile = 38;
                    break;
                case 3:
                    neighbourTile = 36;
                    break;
                case 4:
                    neighbourTile = 41;
                    break;
                case 5:
                    neighbourTile = 129;
                    break;
                case 6:
                    neighbourTile = 130;
                    break;
                case 7:
                    neighbourTile = 70;
                    break;
                case 8:
                    neighbourTile = 73;
                    break;
                case 9:
                    neighbourTile = 68;
                    break;
                case 10:
                    neighbourTile = 72;
                    break;
                case 11:
                    neighbourTile = 31;
                    break;
                case 12:
                    neighbourTile = 28;
                    break;
                case 13:
                    neighbourTile = 29;
                    break;
                case 14:
                    neighbourTile = 30;
                    break;
                case 15:
                    neighbourTile = 67;
                    break;
                default:
                    neighbourTile = -1;
                    break;
            }
            // replacementTile starts as the prototype's wanted topology, and each branch below may
            // override it.
            short topology = item.second;
            int replacementTile = topology;
            // After a removal, the replacement is chosen by the wanted topology's class (bit 0x80,
            // bit 0x10, or extended) and the direction of the neighbour.
            if (mode == 2) {
                if ((topology & 0x80) == 128) {
                    if ((neighbourTile & 0x40) == 64) {
                        replacementTile = 67;
                    } else {
                        switch (direction) {
                            case 1:
                                replacementTile = 73;
                                break;
                            case 2:
                                replacementTile = 72;
                                break;
                            case 16:
                                replacementTile = 68;
                                break;
                            case 32:
                                replacementTile = 70;
                                break;
                            default:
                                break;
                        }
                    }
                } else if ((topology & 0x10) == 16) {
                    // An extended neighbour is mirrored: axis 2 for the vertical directions 1 and
                    // 2, and axis 1 for the horizontal directions 16 and 32.
                    if (CellState.isExtended((short) neighbourTile)) {
                        byte axis;
                        if (direction != 32 && direction != 16) {
                            axis = 2;
                        } else {
                            axis = 1;
                        }
                        replacementTile = CellSpriteGroup.mirrorFrame(topology, axis);
                    } else {
                        switch (direction) {
                            case 1:
                            case 2:
                                if ((neighbourTile & 2) == 2) {
                                    replacementTile = 68;
                                } else {
                                    replacementTile = 70;
                                }
                                break;
                            case 16:
                            case 32:
                                if (CellState.isActive((short) neighbourTile)) {
                                    replacementTile = 72;
                                } else {
                                    replacementTile = 73;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (CellState.isExtended(topology)) {
                    // An empty neighbour (code 0) gets a per-direction value. Any other neighbour
                    // gets 130 for vertical directions or 129 for horizontal ones.
                    if (neighbourTile == 0) {
                        switch (direction) {
                            case 1:
                                replacementTile = 40;
                                break;
                            case 2:
                                replacementTile = 41;
                                break;
                            case 16:
                                replacementTile = 38;
                                break;
                            case 32:
                                replacementTile = 36;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (direction) {
                            case 1:
                            case 2:
                                replacementTile = 130;
                                break;
                            case 16:
                            case 32:
                                replacementTile = 129;
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                // equal topologies need no change
                if (neighbourTile != topology) {
                    // Placing next to an empty cell writes topology 0, so the empty neighbour
                    // stays empty.
                    if (neighbourTile == 0) {
                        replacementTile = 0;
                    } else if ((topology & 0x80) == 128 && neighbourTile == 67) {
                        switch (direction) {
                            case 1:
                                replacementTile = 72;
                                break;
                            case 2:
                                replacementTile = 73;
                                break;
                            case 16:
                                replacementTile = 70;
                                break;
                            case 32:
                                replacementTile = 68;
                                break;
                            default:
                                break;
                        }
                    } else if ((topology & 0x80) == 128 && (neighbourTile & 0x40) == 64) {
                        switch (direction) {
                            case 1:
                                if (neighbourTile == 72) {
                                    replacementTile = neighbourTile;
                                }
                                break;
                            case 2:
                                if (neighbourTile == 73) {
                                    replacementTile = neighbourTile;
                                }
                                break;
                            case 16:
                                if (neighbourTile == 70) {
                                    replacementTile = neighbourTile;
                                }
                                break;
                            case 32:
                                if (neighbourTile == 68) {
                                    replacementTile = neighbourTile;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (CellState.isExtended(topology) && CellState.isExtended((short) neighbourTile)) {
                        replacementTile = 0;
                    } else if ((topology & 0x10) == 16 && CellState.isExtended((short) neighbourTile)) {
                        replacementTile = neighbourTile;
                    } else if ((topology & 0x10) == 16 && (neighbourTile & 0x10) == 16) {
                        if (CellState.isActive(topology) && CellState.isActive((short) neighbourTile)) {
                            replacementTile = 41;
                        } else if ((topology & 2) == 2 && (neighbourTile & 2) == 2) {
                            replacementTile = 38;
                        } else if (!CellState.isActive(topology) && !CellState.isActive((short) neighbourTile)) {
                            replacementTile = 40;
                        } else {
                            replacementTile = 36;
                        }
                    }
                }
            }
            // set the new topology of the neighbour
            boolean asPlanned = planned && !TileCoord.isRoad(this.tileMap.getTile(nx, ny));
            this.cellScratch.set((short) replacementTile, nx, ny, asPlanned);
            this.tileMap.applyCellState(this.cellScratch, planned);
        }
    }

    /**
     * Returns the distance of the given coordinates from the corner numbered
     * by <corner>.
     */
    private static int cornerDistance(byte corner, int posX, int posY) {
        // A corner number outside 0–3 gives distance 0.
        int distance = 0;
        switch (corner) {
            case 0:
                // Each corner uses a sum or difference of the coordinates. For (100,50), corner 0
                // gives 150, corner 1 gives 118, corner 2 gives 92 and corner 3 gives 60.
                distance = posX + posY;
                break;
            case 1:
                distance = (168 - posX) + posY;
                break;
            case 2:
                distance = (posX + 42) - posY;
                break;
            case 3:
                distance = ((168 - posX) + 42) - posY;
                break;
            default:
                break;
        }
        return distance;
    }
}
