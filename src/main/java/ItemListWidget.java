public class ItemListWidget extends SceneNode
{

    public Element items[];

    public int itemCount;

    private int capacity;

    public SceneNode container;

    public ToggleWidget upScroller;

    public ToggleWidget downScroller;

    public boolean vertical = true;

    private boolean centered;

    public short spacing;

    public final void setCapacity(int i)
    {
        capacity = i;
        Element resized[] = new Element[capacity];
        int i1 = capacity >= itemCount ? itemCount : capacity;
        for(int j = 0; j < i1; j++)
            resized[j] = items[j];

        items = resized;
    }

    public final short getExtent()
    {
        short extent = vertical ? totalWidth() : totalHeight();
        return extent;
    }

    public void readState(ObjectGraphReader graph)
    {
        super.readState(graph);
        upScroller = (ToggleWidget)graph.readObject((byte)97, true);
        downScroller = (ToggleWidget)graph.readObject((byte)97, true);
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

    public boolean handleEvent(Element element, int i, int j)
    {
        if(i == -114)
        {
            layoutItems();
            return true;
        }
        if(i == -128)
        {
            if(upScroller != null)
            {
                boolean flag;
                flag = j != 0;
                upScroller.updateHover(flag, false, true);
                downScroller.updateHover(flag, false, true);
            }
            return false;
        }
        if(i == -125)
        {
            int k = upScroller != null && upScroller.contains(element) ? 1 : 0;
            int l = downScroller != null && downScroller.contains(element) ? 1 : 0;
            if((j == 0 || 3 == j) && (k != 0 || l != 0))
                dispatch(this, -111, 1);
        } else
        if(i == -121 || i == -120 || i == -119)
        {
            int i1 = 0;
            if(vertical)
            {
                if(j == 1)
                    i1 = -1;
                else
                if(j == 2)
                    i1 = 1;
            } else
            if(j == 3)
                i1 = -1;
            else
            if(j == 4)
                i1 = 1;
            if(i1 != 0)
            {
                if(itemCount <= 0)
                    return true;
                if(upScroller != null)
                {
                    ToggleWidget scroller = i1 == 1 ? upScroller : downScroller;
                    scroller.setSelected(-121 != i);
                } else
                if(-121 == i)
                    dispatch(this, -111, 1);
                if(i == -119)
                    scroll(i1);
                return true;
            }
            if(canHandle(i, j))
                return true;
        }
        return super.handleEvent(element, i, j);
    }

    public final void layoutItems()
    {
        if(itemCount > 0)
        {
            Element first = firstVisible();
            Element last = lastVisible();
            SceneNode node = container;
            boolean flag;
            if(vertical)
                flag = totalWidth() > node.height;
            else
                flag = totalHeight() > node.width;
            short x = node.offsetX;
            short y = node.offsetY;
            if(centered && !flag)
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
        updateScrollers();
    }

    public final void updateScrollers()
    {
        if(upScroller != null)
        {
            boolean flag = false;
            if(itemCount > 0)
            {
                short offset[] = new short[2];
                container.computeOffset(offset, firstVisible(), false);
                boolean flag1 = offset[0] == 0;
                boolean flag2 = offset[1] == 0;
                container.computeOffset(offset, lastVisible(), true);
                boolean flag3 = offset[0] == 0;
                boolean flag4 = offset[1] == 0;
                flag = !flag1 || !flag2 || !flag3 || !flag4;
            }
            upScroller.setEnabled(flag);
            downScroller.setEnabled(flag);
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
        if(upScroller != null && itemCount > 0)
        {
            short offset[] = new short[2];
            container.computeOffset(offset, firstVisible(), false);
            downScroller.setVisible2(offset[1] < 0);
            container.computeOffset(offset, lastVisible(), true);
            upScroller.setVisible2(offset[1] > 0);
        }
    }

    public void scrollBy(int i, boolean flag)
    {
        int j = -1;
        short offset[] = new short[2];
        Element elements[] = items;
        if(i == 1)
        {
            for(int k = 0; k < itemCount; k++)
            {
                container.computeOffset(offset, elements[k], true);
                if((!vertical || offset[1] <= 0) && (vertical || offset[0] <= 0) || !elements[k].isEnabled())
                    continue;
                j = k;
                break;
            }

        } else
        {
            for(int l = itemCount - 1; l >= 0; l--)
            {
                container.computeOffset(offset, elements[l], false);
                if((!vertical || offset[1] >= 0) && (vertical || offset[0] >= 0) || !elements[l].isEnabled())
                    continue;
                j = l;
                break;
            }

        }
        if(j >= 0)
        {
            short step = spacing;
            short limit = i >= 0 ? (short)(getExtent() - (getPosition() + (vertical ? container.height : container.width))) : getPosition();
            if(step > 0)
            {
                short amount = step > limit ? limit : step;
                if(vertical)
                    container.translate((short)0, (short)(amount * i));
                else
                    container.translate((short)(amount * i), (short)0);
            } else
            if(elements[j] instanceof WrappedTextView)
            {
                short lineHeight;
                if((lineHeight = ((WrappedTextView)elements[j]).getLineHeight()) > limit)
                    lineHeight = limit;
                container.translate((short)0, (short)(lineHeight * i));
            } else
            {
                SceneNode node = container;
                boolean flag1 = i == 1;
                node.ensureVisible(elements[j], flag1);
            }
            updateArrows();
            dispatch(this, -111, 0);
        }
    }

    /** Posts an event from source up through this list and its parents. */
    public final boolean dispatch(Element source, int event, int value)
    {
        return this.postEvent(source, event, value);
    }

    public final void resize(int i)
    {
        this.setCapacity(i);
    }

    /** Lays the items out again. */
    public final void pack()
    {
        this.layoutItems();
    }

    public final void relayout()
    {
        this.layoutItems();
    }

    public final void rebuild()
    {
        this.layoutItems();
    }

    public final void update()
    {
        this.updateScrollers();
    }

    public final void resetSelection()
    {
        this.reset();
    }

    public boolean canHandle(int i, int j)
    {
        return false;
    }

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

    private short totalWidth()
    {
        Element last = lastVisible();
        short position;
        position = last.getY();
        return (short)((last.height + position) - firstVisible().getY());
    }

    private short totalHeight()
    {
        Element last = lastVisible();
        short position;
        position = last.getX();
        return (short)((last.width + position) - firstVisible().getX());
    }

    public void scroll(int i)
    {
        scrollBy(i, true);
    }
}
