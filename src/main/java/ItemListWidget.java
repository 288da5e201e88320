/**
 * Scrolls a row or column of Elements inside a container node, with optional next and previous
 * arrow toggles. readState restores the widget and then calls layoutItems. layoutItems sets the
 * container's scroll position, centring the content when it fits, and then refreshes the arrows.
 * handleEvent turns directional events into steps, and scrollBy moves the container toward the
 * next enabled item beyond the edge. The vertical flag picks the axis used throughout, and
 * subclasses can take unhandled keys through canHandle.
 */
public class ItemListWidget extends SceneNode
{

    /**
     * Only the first itemCount entries are used; the array length is the capacity.
     */
    public Element items[];

    public int itemCount;

    private int capacity;

    public SceneNode container;

    public ToggleWidget nextArrow;

    public ToggleWidget prevArrow;

    public boolean vertical = true;

    private boolean centered;

    /**
     * When positive, a fixed scroll step per call; otherwise the step depends on the target item.
     */
    public short spacing;

    public final void setCapacity(int size)
    {
        capacity = size;
        Element resized[] = new Element[capacity];
        // Keeps the first min(capacity, itemCount) items; itemCount itself is left unchanged.
        int kept = capacity >= itemCount ? itemCount : capacity;
        for(int j = 0; j < kept; j++)
            resized[j] = items[j];

        items = resized;
    }

    public final short getExtent()
    {
        short extent = vertical ? contentHeight() : contentWidth();
        return extent;
    }

    /**
     * The reads must follow the stream order: two arrows, container, two flags, count, capacity,
     * spacing, then itemCount items. itemCount must not exceed capacity.
     */
    public void readState(ObjectGraphReader graph)
    {
        super.readState(graph);
        nextArrow = (ToggleWidget)graph.readObject((byte)97, true);
        prevArrow = (ToggleWidget)graph.readObject((byte)97, true);
        container = (SceneNode)graph.readObject((byte)68, true);
        vertical = graph.input.readByte() != 0;
        centered = graph.input.readByte() != 0;
        itemCount = graph.input.readInt();
        capacity = graph.input.readInt();
        spacing = graph.readPackedShort();
        items = new Element[capacity];
        for(int i = 0; i < itemCount; i++)
        {
            Element item;
            item = (Element)graph.readObject((byte)67, true);
            items[i] = item;
        }

        layoutItems();
    }

    public boolean handleEvent(Element source, int event, int value)
    {
        // Event -114 forces a relayout and is consumed. A focus change (-128) only updates the
        // arrow hover and is passed on as unconsumed.
        if(event == -114)
        {
            layoutItems();
            return true;
        }
        if(event == -128)
        {
            if(nextArrow != null)
            {
                boolean focused;
                focused = value != 0;
                nextArrow.updateHover(focused, false, true);
                prevArrow.updateHover(focused, false, true);
            }
            return false;
        }
        if(event == -125)
        {
            int inNext = nextArrow != null && nextArrow.contains(source) ? 1 : 0;
            int inPrev = prevArrow != null && prevArrow.contains(source) ? 1 : 0;
            // A value of 0 or 3 whose source lies inside either arrow posts -111 with 1.
            if((value == 0 || 3 == value) && (inNext != 0 || inPrev != 0))
                postEvent(this, -111, 1);
        } else
        if(event == -121 || event == -120 || event == -119)
        {
            int step = 0;
            // Values 1 and 2 step backward and forward on a vertical list, and 3 and 4 on a
            // horizontal one. Values that do not match the axis fall through to canHandle.
            if(vertical)
            {
                if(value == 1)
                    step = -1;
                else
                if(value == 2)
                    step = 1;
            } else
            if(value == 3)
                step = -1;
            else
            if(value == 4)
                step = 1;
            if(step != 0)
            {
                // An empty list consumes the step without scrolling.
                if(itemCount <= 0)
                    return true;
                if(nextArrow != null)
                {
                    ToggleWidget scroller = step == 1 ? nextArrow : prevArrow;
                    // The arrow for the step direction is selected for -120 and -119 and
                    // deselected for -121. Only -119 actually scrolls.
                    scroller.setSelected(-121 != event);
                } else
                if(-121 == event)
                    postEvent(this, -111, 1);
                if(event == -119)
                    scroll(step);
                return true;
            }
            if(canHandle(event, value))
                return true;
        }
        return super.handleEvent(source, event, value);
    }

    public final void layoutItems()
    {
        if(itemCount > 0)
        {
            Element first = firstVisible();
            Element last = lastVisible();
            SceneNode node = container;
            boolean overflows;
            if(vertical)
                overflows = contentHeight() > node.height;
            else
                overflows = contentWidth() > node.width;
            short x = node.offsetX;
            short y = node.offsetY;
            // A centred list that fits is offset by half the free space. With a container height
            // of 100, first.y 0, last.y 50 and last.height 20, the content ends at 69 and y =
            // -(100 - 69) / 2 = -15. Otherwise the scroll aligns with the first visible item.
            if(centered && !overflows)
                if(vertical)
                    y = (short)(-((node.height + first.y) - (short)(last.y + last.height - 1)) / 2);
                else
                    x = (short)(-((node.width + first.x) - (short)(last.x + last.width - 1)) / 2);
            else
            if(vertical)
                y = first.y;
            else
                x = first.x;
            node.setScroll(x, y);
        }
        // Runs even with no items, so both arrows are disabled.
        updateScrollers();
    }

    public final void updateScrollers()
    {
        if(nextArrow != null)
        {
            boolean scrollable = false;
            if(itemCount > 0)
            {
                short offset[] = new short[2];
                container.computeOffset(offset, firstVisible(), false);
                boolean flag1 = offset[0] == 0;
                boolean flag2 = offset[1] == 0;
                container.computeOffset(offset, lastVisible(), true);
                boolean flag3 = offset[0] == 0;
                boolean flag4 = offset[1] == 0;
                // The arrows are enabled when either edge item reports a non-zero offset on either
                // axis.
                scrollable = !flag1 || !flag2 || !flag3 || !flag4;
            }
            nextArrow.setEnabled(scrollable);
            prevArrow.setEnabled(scrollable);
        }
        updateArrows();
    }

    private short getPosition()
    {
        short position = vertical ? container.offsetY : container.offsetX;
        return position;
    }

    public void updateArrows()
    {
        if(nextArrow != null && itemCount > 0)
        {
            short offset[] = new short[2];
            container.computeOffset(offset, firstVisible(), false);
            // Uses offset[1] on both axes. The previous arrow shows when the first item's offset
            // is negative, and the next arrow shows when the last item's offset is positive.
            prevArrow.setShown(offset[1] < 0);
            container.computeOffset(offset, lastVisible(), true);
            nextArrow.setShown(offset[1] > 0);
        }
    }

    public void scrollBy(int direction, boolean commit)
    {
        int target = -1;
        short offset[] = new short[2];
        Element elements[] = items;
        // Direction 1 looks forward for the first enabled item whose end offset is past zero on
        // the list's axis. Any other direction looks backward for an enabled item whose start
        // offset is below zero. If no item qualifies, nothing moves.
        if(direction == 1)
        {
            for(int k = 0; k < itemCount; k++)
            {
                container.computeOffset(offset, elements[k], true);
                if((!vertical || offset[1] <= 0) && (vertical || offset[0] <= 0) || !elements[k].isEnabled())
                    continue;
                target = k;
                break;
            }

        } else
        {
            for(int l = itemCount - 1; l >= 0; l--)
            {
                container.computeOffset(offset, elements[l], false);
                if((!vertical || offset[1] >= 0) && (vertical || offset[0] >= 0) || !elements[l].isEnabled())
                    continue;
                target = l;
                break;
            }

        }
        if(target >= 0)
        {
            short step = spacing;
            // The limit is the room left in the scroll direction. Going forward, an extent of 300,
            // a position of 50 and a container of 100 give 150; going backward, it is the current
            // position. The step is capped to it.
            short limit = direction >= 0 ? (short)(getExtent() - (getPosition() + (vertical ? container.height : container.width))) : getPosition();
            if(step > 0)
            {
                short amount = step > limit ? limit : step;
                if(vertical)
                    container.translate((short)0, (short)(amount * direction));
                else
                    container.translate((short)(amount * direction), (short)0);
            } else
            if(elements[target] instanceof WrappedTextView)
            {
                short lineHeight;
                if((lineHeight = ((WrappedTextView)elements[target]).getLineHeight()) > limit)
                    lineHeight = limit;
                container.translate((short)0, (short)(lineHeight * direction));
            } else
            {
                SceneNode node = container;
                boolean flag1 = direction == 1;
                node.ensureVisible(elements[target], flag1);
            }
            updateArrows();
            // Posts -111 with 0 after each scroll; arrow presses post it with 1.
            postEvent(this, -111, 0);
        }
    }

    /** Lays the items out again. */
    public final void pack()
    {
        this.layoutItems();
    }

    /**
     * Returns false here; subclasses return true to consume directional events that did not map to
     * a step.
     */
    public boolean canHandle(int event, int key)
    {
        return false;
    }

    /**
     * Returns the first enabled item inside the container, or items[0] when none is inside.
     */
    private Element firstVisible()
    {
        Element elements[] = items;
        for(int i = 0; i < itemCount; i++)
            if(elements[i].isEnabled() && container.contains(elements[i]))
                return elements[i];

        return elements[0];
    }

    private Element lastVisible()
    {
        Element elements[] = items;
        for(int i = itemCount - 1; i >= 0; i--)
            if(elements[i].isEnabled() && container.contains(elements[i]))
                return elements[i];

        return items[itemCount - 1];
    }

    /**
     * Measures from the top of the first visible item to the bottom of the last visible one, so it
     * covers only visible items.
     */
    private short contentHeight()
    {
        Element last = lastVisible();
        short position;
        position = last.getY();
        return (short)((last.height + position) - firstVisible().getY());
    }

    private short contentWidth()
    {
        Element last = lastVisible();
        short position;
        position = last.getX();
        return (short)((last.width + position) - firstVisible().getX());
    }

    /**
     * Always passes true for commit.
     */
    public void scroll(int direction)
    {
        scrollBy(direction, true);
    }
}
