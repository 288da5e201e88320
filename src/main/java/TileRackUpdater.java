// Scrolls a row of labels to the left and gives each one a new upper-cased entry when it comes back into view.
public final class TileRackUpdater extends ForwardingWidget {
    /**
     * Running sum of clamped tick deltas; the pixel offset is derived from it.
     */
    public int accumulator;
    /**
     * Cache entry whose source holds the texts, read at index entry + 3.
     */
    public ChannelState archive;
    public CityRef font;
    public SceneNode board;
    /**
     * Number of slots of labels in use; they are treated as a ring.
     */
    public int labelCount;
    public WrappedTextView[] labels = null;
    public boolean active;
    /**
     * Last whole-pixel offset computed from accumulator.
     */
    public int progress;

    /** The frame tick of the engine's timeline: scrolls the rack. */
    public final void onTick(int total, int dt) {
        this.advance(total, dt);
    }

    /**
     * Does nothing while inactive. Each tick adds at most 500 to the sum, so a long pause cannot
     * make the rack jump far.
     */
    public final void advance(int unused, int dt) {
        if (!this.active) {
            return;
        } else {
            int clamped = dt <= 500 ? dt : 500;
            this.accumulator += clamped;
            // Scales the total by 30/1024, so 2048 gives 60 pixels. Working from the running total
            // keeps the fractions: a 20-unit tick alone maps to 0, but the sum still grows.
            int target = 30 * this.accumulator >> 10;
            int step;
            // When no new whole pixel has been reached, nothing is refilled or moved.
            if ((step = target - this.progress) == 0) {
                return;
            } else {
                this.progress = target;
                ObjectGraphReader pack = this.archive.source;
                TileMapper mapper = Game.getInstance().tileMapper;
    
                for (int index = 0; index < this.labelCount; index++) {
                    WrappedTextView label = this.labels[index];
                    // Neighbours wrap around: the previous label of index 0 is the last label in
                    // use.
                    Element previous = this.labels[index == 0 ? this.labelCount - 1 : index - 1];
                    // An empty label is refilled only once it sits at x 240 or less.
                    if (!label.hasContent() && label.x <= 240) {
                        IntArrayList history = mapper.recentStories;
                        byte entry;
                        // A pending event maps 0, 1 and 2 to entries 98, 99 and 100, and any other
                        // value to -1. Setting it back to 4 makes the event be used for one label
                        // only.
                        if (mapper.pendingEvent != 4) {
                            switch (mapper.pendingEvent) {
                                case 0:
                                    entry = 98;
                                    break;
                                case 1:
                                    entry = 99;
                                    break;
                                case 2:
                                    entry = 100;
                                    break;
                                default:
                                    entry = -1;
                            }
    
                            mapper.pendingEvent = 4;
                        } else {
                            choose:
                            {
                                // Without a milestone, draws from randomShort(0, 14) until the
                                // pick is not recent, for up to 20 draws.
                                if (!Game.getInstance().milestone) {
                                    int attempts = 0;
    
                                    int pick;
                                    do {
                                        pick = RandomUtil.randomShort((short) 0, (short) 14);
                                        ++attempts;
                                    } while (mapper.isRecent((byte) pick) && attempts < 20);
    
                                    // Fall back to stepping through the remaining entries in order
                                    if (attempts >= 20) {
                                        // Steps forward modulo 15 from the last draw, at most 15
                                        // times. If every entry is recent, it stops with a recent
                                        // one.
                                        pick = (pick + 1) % 15;
                                        if (pick < 0) {
                                            pick += 15;
                                        }
    
                                        for (int tries = 0; tries < 15 && mapper.isRecent((byte) pick); tries++) {
                                            pick = (pick + 1) % 15;
                                            if (pick < 0) {
                                                pick += 15;
                                            }
                                        }
                                    }
    
                                    entry = (byte) pick;
                                    break choose;
                                }
    
                                // With a milestone, candidates come from kinds 2 to 10. Kind 9
                                // checks sub-kinds 13 and 14 instead, and kinds 2 to 4 are judged
                                // by zone density.
                                IntArrayList candidates = new IntArrayList();
                                boolean pickRandom = false;
                                byte best = -1;
    
                                for (int kind = 2; kind <= 10; kind++) {
                                    byte option;
                                    if (kind == 9) {
                                        for (int sub = 13; sub <= 14; sub++) {
                                            option = TileMapper.pickStory((byte) sub);
                                            // shouldAdd receives the current best and the
                                            // candidate list; a true result makes this option the
                                            // new best.
                                            if (mapper.shouldAdd(best, option, candidates)) {
                                                best = option;
                                            }
                                        }
                                    } else {
                                        if (kind == 2 || kind == 3 || kind == 4) {
                                            CityManager city = CityManager.getInstance();
                                            int zone = (byte) kind;
                                            int density = city.getDensityPercent((byte) zone);
                                            zone -= 2;
                                            // Above 75 percent a zone gives 64 + offset, so kind 3
                                            // at 80 percent gives 65. Below 25 percent it gives 67
                                            // + offset. Otherwise it gives 49 only if all three
                                            // densities lie in 40 to 60, else -1.
                                            if (density > 75) {
                                                option = (byte) (zone + 64);
                                            } else if (density < 25) {
                                                option = (byte) (zone + 67);
                                            } else {
                                                boolean balanced = true;
                                                for (int other = 2; other <= 4; other++) {
                                                    int otherDensity = city.getDensityPercent((byte) other);
                                                    balanced &= otherDensity >= 40 && otherDensity <= 60;
                                                }
                                                option = balanced ? (byte) 49 : (byte) -1;
                                            }
                                        } else {
                                            option = TileMapper.pickStory((byte) kind);
                                        }
                                        if (mapper.shouldAdd(best, option, candidates)) {
                                            best = option;
                                        }
                                    }
                                }
    
                                if (best != -1) {
                                    // When there are candidates, best joins them and one is taken
                                    // at random over indices 0 to size - 1, then the list is
                                    // emptied.
                                    if (!candidates.isEmpty()) {
                                        candidates.add(best);
                                        int chosen = RandomUtil.randomInt(0, candidates.size - 1);
                                        best = (byte) candidates.items[chosen];
                                        candidates.size = 0;
                                    }
    
                                    // A band-0 result is swapped for a random filler half the
                                    // time, and finding no option always uses the filler.
                                    pickRandom = TileMapper.getBand(best) == 0 && WorldUtils.rollChance(50);
                                } else {
                                    pickRandom = true;
                                }
    
                                if (pickRandom) {
                                    // Filler entries come from randomShort(15, 34) and are
                                    // redrawn, without limit, until one is not recent.
                                    do {
                                        best = (byte) RandomUtil.randomShort((short) 15, (short) 34);
                                    } while (mapper.isRecent(best));
                                }
    
                                entry = best;
                            }
                        }
    
                        // The history keeps the last four entries: once a fifth is added, the
                        // oldest is dropped. importantCount counts band-3 entries, going up on add
                        // and down, while above 0, when a band-3 entry is dropped.
                        history.add(entry);
                        if (TileMapper.getBand(entry) == 3) {
                            ++mapper.importantCount;
                        }
    
                        if (history.size == 5) {
                            if (TileMapper.getBand((byte) mapper.recentStories.items[0]) == 3 && mapper.importantCount > 0) {
                                mapper.importantCount--;
                            }
    
                            history.removeAt(0);
                        }
    
                        ShortString text = new ShortString((ShortString) pack.getObjectAt(entry + 3));
                        int length = ValueTracker.lengthOf(text.chars);
    
                        // Convert lower-case Latin-1 letters to upper case
                        int base;
                        for (int pos = 0; pos < length; pos++) {
                            short ch;
                            // Maps a-z to A-Z, 224-246 to 192-214 and 248-254 to 216-222, so 233
                            // becomes 201. 247 and 255 stay as they are.
                            if ((ch = text.chars[pos]) >= 97 && ch <= 122) {
                                ch -= 97;
                                base = 65;
                            } else if (ch >= 224 && ch <= 246) {
                                ch -= 224;
                                base = 192;
                            } else {
                                if (ch < 248 || ch > 254) {
                                    continue;
                                }
    
                                ch -= 248;
                                base = 216;
                            }
    
                            text.chars[pos] = (short) (base + ch);
                        }
    
                        label.setText(text);
                        label.setVisible(true);
                        // Line metrics are refreshed first, because the size that follows uses the
                        // new first-line width.
                        label.updateLineMetrics();
                        label.setSize(label.lineWidths[0], label.height);
                    }
    
                    // A label with content moves left only while its previous label is empty. Once
                    // fully off the left edge (x at or below -width) and the next label has
                    // content, it is hidden and queued after the previous label.
                    if (!previous.hasContent() && label.hasContent()) {
                        label.setPosition((short) (label.x - step), (short) 2);
                        short x = label.x;
                        Element next = this.labels[index == this.labelCount - 1 ? 0 : index + 1];
                        if (x <= 0 - label.width && next.hasContent()) {
                            label.setVisible(false);
                            label.setPosition((short) (previous.x + previous.width + 100), (short) 2);
                        }
                    } else {
                        // Otherwise it trails 100 pixels behind the previous label's right edge:
                        // previous at x 200 and width 50 puts it at 350.
                        label.setPosition((short) (previous.x + previous.width + 100), (short) 2);
                    }
                }
            }
        }
    }

}
