/**
 * Horizontal list of toggle items with one selected index. Flag bits are in the flags byte: 0x1
 * skips hidden items, 0x2 wraps around, 0x4 invokes the item on select.
 */
public final class CarouselMenu extends ItemListWidget {

    /**
     * -1 means nothing is selected; getFocused then returns the list itself.
     */
    public int selectedIndex = -1;

    // internal flags: 0x1 skip hidden items, 0x2 wrap around, 0x4 invoke on select
    private byte flags = 0x01;
    /**
     * Last selection committed through select. Uncommitted scrolling moves only selectedIndex, so
     * this keeps the item that still shows the hover.
     */
    private int lastIndex = -1;

    public CarouselMenu() {
        super();
        vertical             =   false;
    }

    /**
     * Event -124 selects the item containing the source and posts -111. The event is still passed
     * to the parent afterwards, so items see it either way.
     */
    public final boolean handleInput(Element source, int event, int value) {
        // select the item matching the event source and post a select command
        if ( -124 == event ) {
            for ( int i = 0; i < itemCount; ++i ) {
                ToggleWidget item = getItem( i );
                if ( item.contains( source ) ) {
                    selectIndex( i, ( 0 != ( flags & 0x4 ) ) );
                    postEvent( this, -111, value );
                    break;
                }
            }
        }

        // parent class will dispatch event to all items
        return super.handleEvent( source, event, value );
    }

    public final ToggleWidget getItem(int index) {
        return (ToggleWidget) items[index];
    }

    public final void readState(ObjectGraphReader reader) {
        super.readState(reader);

        // Stream order is index and then flags, after the parent's state. A negative index leaves
        // the selection untouched, and restoring never invokes the item.
        int index = reader.input.readInt();
        flags = reader.input.readByte();
        if (index >= 0) {
            selectIndex(index, false);
        }
    }

    public final Element getFocused() {
        return (selectedIndex == -1) ? this : items[selectedIndex].getFocused();
    }

    /** The list takes the keys: its selected item gets the focus. */
    public final void refreshLayout() {
        this.requestFocus();
    }

    public final void refreshView() {
        this.requestFocus();
    }

    public final void updateArrows() {
        boolean wraps = (flags & 0x2) != 0;

        // without wrapping, enable the arrows only when there are visible items beyond the selection
        if (!wraps && nextArrow != null) {
            int selected = selectedIndex;
            // One pass finds the first and last visible items by scanning from both ends. If none
            // is visible both stay -1, and next stays hidden.
            int lastFocusable = itemCount - 1;

            int firstVisible = -1;
            int lastVisible = -1;

            // search from both ends of the list at once
            for (int i = 0; i < itemCount; ++i) {
                if (firstVisible == -1 && getItem(i).visible) {
                    firstVisible = i;
                }

                if (lastVisible == -1 && getItem(lastFocusable - i).visible) {
                    lastVisible = lastFocusable - i;
                }

                if (firstVisible != -1 && lastVisible != -1) {
                    break;
                }
            }

            // Example: five items, visible 1 to 3, selected 3 gives next hidden and prev shown.
            nextArrow.setShown(selected < lastVisible);
            prevArrow.setShown(selected > firstVisible);

        } else if (nextArrow != null) {
            // keep arrows permanently enabled
            nextArrow.setShown(true);
            prevArrow.setShown(true);
        }
    }

    public final void scrollBy( int delta, boolean commit ) {
        // defer to the parent while spacing is set
        if ( spacing > 0 ) {
            super.scrollBy( delta, commit );

        // handle carousel scrolling otherwise
        } else {
            int selected  =   selectedIndex;
            int start =   selected;
            int total =   itemCount;

            boolean wraps = ( flags & 0x2 ) != 0;
            boolean skipHidden  =   ( flags & 0x1 ) != 0;

            // Steps by delta until a visible item is found, or only once without skipHidden. An
            // overrun folds to the opposite end regardless of the size of delta.
            do {
                // unwrapped keeps the raw index before folding, so a fold can be detected as
                // selected != unwrapped.
                int unwrapped = selected   +=  delta;

                // correct index if it has reached the extremes of the list
                if ( selected < 0 )
                    selected   =   total - 1;
                if ( selected >= total )
                    selected       =   0;

                // wrapping: stop once the selection is back at the start
                if ( wraps ) {
                    // Every other item was hidden, so the selection ends where it started.
                    if ( selected == start )
                        break;
                }

                // no wrapping: step back from the edge of the list
                else if ( selected != unwrapped ) {
                    // Example: four items, selected 3, delta 1 folds to 0, then steps back to 3. A
                    // hidden item there falls back to the start.
                    selected       =   unwrapped - delta;

                    if ( ( skipHidden ) && !getItem(selected).visible )
                        selected       =   start;

                    break;
                }

                // skip hidden items
            } while ( skipHidden && !getItem(selected).visible );

            // selectedIndex is first put back to the committed index, so select un-hovers the
            // committed item rather than a preview. Without commit there is no hover, arrow or
            // lastIndex update.
            if (commit) {
                if (lastIndex != selectedIndex)
                    this.selectedIndex = lastIndex;
                select(selected, true, true, false);

            } else {
                this.selectedIndex = selected;
            }
        }
    }

    /**
     * The first item whose priority equals the key wins, and hidden items count unless 0x1 is set.
     * Any event other than -121 marks the item pressed.
     */
    public final boolean canHandle(int event, int key) {
        // select the item bound to the given key
        boolean skipHidden = (flags & 0x1) != 0;

        for (int i = 0; i < itemCount; ++i) {
            ToggleWidget item = getItem(i);
            if (!skipHidden || item.visible) {
                if (key == item.priority) {
                    boolean pressed = (event != -121);
                    select(i, true, true, true);
                    item.setSelected(pressed);

                    return true;
                }
            }
        }

        return false;
    }

    // moves the selection to the given index
    private void select(int i, boolean invoke, boolean hover, boolean override) {
        // deselect previous item
        int lastSelected = selectedIndex;
        // selectedIndex changes first. The old item is un-hovered only when it is in range and
        // differs from i.
        selectedIndex = i;

        if ((lastSelected >= 0) && (lastSelected != i) && (lastSelected < itemCount)) {
            getItem(lastSelected).updateHover(false, false, true);
        }

        // select new item
        ToggleWidget item = getItem(i);
        // The container scrolls the item into view before its hover state changes.
        container.ensureVisible(item, false);
        item.updateHover(true, hover, override);

        // update scroll arrows
        updateArrows();

        // invoke current selection
        if (invoke) {
            item.requestFocus();
        }

        // remember the committed selection
        lastIndex = selectedIndex;
    }

    public final void selectIndex( int i, boolean invoke ) {
        select( i, invoke, false, true );
    }

    /**
     * Same as scrollBy with commit, so the hover, arrows and lastIndex follow.
     */
    public final void scroll( int delta ) {
        // scroll and commit the new selection
        scrollBy( delta, true );
    }
}
