/**
 * Children form a singly linked list and are drawn in list order, so later children paint over
 * earlier ones.
 */
public class SceneNode extends Element
{
	// Order group number (controls z-order between sibling groups).
	public byte group;
	// Whether children are clipped to this node's area.
	public boolean clipsChildren;

	// Content offset (scroll position).
	public short offsetX;
	public short offsetY;

	// First and last children.
	public Element firstChild;
	public Element lastChild;

	/** Creates a new, empty page node. */
	public SceneNode()
	{
		// Group is -1 until readState sets it.
		this.group = -1;
	}

	public void draw(Graphics2 g)
	{
		short offsetDX;
		short offsetDY;
		short clipLeft;
		short clipTop;
		short clipWidth;
		short clipHeight;
		int clipBottom;
		int clipRight;
		short visibleLeft;
		short visibleTop;
		int visibleRight;
		int visibleBottom;
		short width;
		short height;

		// Children are drawn at the node position minus the scroll offset. With x 10 and offsetX
		// 30, the shift is -20.
		offsetDX = (short)(this.x - this.offsetX);
		offsetDY = (short)(this.y - this.offsetY);

		// Apply translation to children.
		g.translateX += offsetDX;
		g.translateY += offsetDY;

		if (this.clipsChildren)
		{
			// Remember the current clip rectangle.
			clipLeft = g.getClipX();
			clipTop = g.getClipY();
			clipWidth = g.clipWidth;
			clipHeight = g.clipHeight;
			clipRight = clipLeft + clipWidth;
			clipBottom = clipTop + clipHeight;

			// Node's visible rectangle in content coordinates.
			visibleLeft = this.offsetX;
			visibleTop = this.offsetY;
			visibleRight = visibleLeft + this.width;
			visibleBottom = visibleTop + this.height;

			// Intersect with the current clip rectangle.
			if (clipLeft > visibleLeft) visibleLeft = clipLeft;
			if (clipTop > visibleTop) visibleTop = clipTop;
			if (clipRight < visibleRight) visibleRight = clipRight;
			if (clipBottom < visibleBottom) visibleBottom = clipBottom;

			// Convert rectangle back to x/y/width/height.
			width = (short)(visibleRight - visibleLeft);
			height = (short)(visibleBottom - visibleTop);

			// Children are only drawn inside the rectangle.
			if (width > 0 && height > 0)
			{
				g.setClip(visibleLeft, visibleTop, width, height);

				// Render all children within the page node.
				this.drawChildren(g);

				g.setClip(clipLeft, clipTop, clipWidth, clipHeight);
			}
		}
		else
		{
			// Render all children within the page node.
			this.drawChildren(g);
		}

		// Translate position back.
		g.translateX = (short)(-offsetDX + g.translateX);
		g.translateY += (short)-offsetDY;
	}

	/** Sets the content offset for the page node. */
	public final void setScroll(short x, short y)
	{
		this.offsetX = x;
		this.offsetY = y;

		super.invalidate();
	}

	/** Translates the content by the specified offset. */
	public final void translate(short dx, short dy)
	{
		this.offsetX += dx;
		this.offsetY += dy;

		super.invalidate();
	}

	/** Computes the scroll needed to bring the reference element into view. */
	public final void computeOffset(short[] result, Element reference, boolean centerAligned)
	{
		SceneNode ancestor;
		int originX;
		int originY;
		int itemX1;
		int itemY1;
		int itemX2;
		int itemY2;
		int scrollX;
		int scrollY;

		originX = 0;
		originY = 0;
		scrollX = 0;
		scrollY = 0;

		// Sums each intermediate ancestor's position minus its scroll offset. Reaching null means
		// this node is not an ancestor.
		for (ancestor = reference.parent; ancestor != null && ancestor != this; ancestor = ancestor.parent)
		{
			originX += ancestor.x - ancestor.offsetX;
			originY += ancestor.y - ancestor.offsetY;
		}

		if (ancestor == null)
		{
			result[0] = 0;
			result[1] = 0;
			return;
		}

		// Compute position offsets with existing scrolling offsets.
		itemX1 = originX + reference.x - this.offsetX;
		itemY1 = originY + reference.y - this.offsetY;

		// Compute how far the bottom-right corner extends past the visible area.
		itemX2 = itemX1 + reference.width - this.width;
		itemY2 = itemY1 + reference.height - this.height;

		if (reference.width > this.width)
		{
			// Too wide to fit: align to the chosen edge.
			scrollX = centerAligned ? itemX2 : itemX1;
		}
		else
		{
			if (itemX1 < 0) scrollX = itemX1;
			if (itemX2 > 0) scrollX = itemX2;
		}

		if (reference.height > this.height)
		{
			// Too tall to fit: align to the chosen edge.
			scrollY = centerAligned ? itemY2 : itemY1;
		}
		else
		{
			if (itemY1 < 0) scrollY = itemY1;
			if (itemY2 > 0) scrollY = itemY2;
		}

		result[0] = (short)scrollX;
		result[1] = (short)scrollY;
	}

	public final void ensureVisible(Element reference, boolean alignLefts)
	{
		short[] offsets;

		offsets = new short[2];

		this.computeOffset(offsets, reference, alignLefts);
		this.translate(offsets[0], offsets[1]);
	}

	/** Sets this page node's visibility. */
	public final void setVisible(boolean visible)
	{
		Element current;

		// Apply visibility change to all children.
		for (current = this.firstChild; current != null; current = current.nextSibling)
			current.setVisible(visible);

		// Update this page node's visibility.
		super.setVisible(visible);

		// Notify the container.
		this.fireEvent(this, -122, (visible ? 1 : 0));
	}

	public void animate(int track, boolean write, PositionedObject value)
	{
		short[] bounds;
		short toX;
		short toY;
		short toWidth;
		short toHeight;
		short fromX;
		short fromY;

		if (write)
		{
			switch (track)
			{
				// The content is scrolled by the same amount the node moved. Children keep their
				// screen position because x - offsetX is unchanged.
				case 14:
					bounds = value.getBounds();

					// Read the requested bounding rectangle.
					toX = bounds[0];
					toY = bounds[1];
					toWidth = bounds[2];
					toHeight = bounds[3];

					// Remember the current position.
					fromX = this.x;
					fromY = this.y;
	
					// Apply the requested bounds.
					this.setBounds(toX, toY, toWidth, toHeight);
	
					// Scroll the content by the amount the node moved.
					this.translate((short)(toX - fromX), (short)(toY - fromY));
					return;
			}
		}
		else
		{
			switch (track)
			{
				case 14:
					value.setOffset(this.x, this.y, this.width, this.height);
					return;
			}
		}

		super.animate(track, write, value);
	}

	public void readState(ObjectGraphReader input)
	{
		super.readState(input);

		// Read scrolling offset.
		this.offsetX = input.readPackedShort();
		this.offsetY = input.readPackedShort();
		// Field order must match the stream: offsets, clip flag, group, child count, then the
		// children.
		this.clipsChildren = (input.input.readByte() != 0);
		this.group = input.input.readByte();

		// Read all children into the page node.
		short count = input.readPackedShort();
		for (int i = 0; i < count; ++i)
			((Element)input.readObject((byte)67, true)).setParent(this);
	}

	private void drawChildren(Graphics2 g)
	{
		Element current;

		// Render all visible children within the page node.
		for (current = this.firstChild; current != null; current = current.nextSibling)
		{
			if (current.isShown())
				current.draw(g);
		}
	}

	/** Returns the number of children in the present node. */
	public final short childCount()
	{
		Element current;
		short count;

		count = 0;
		current = this.firstChild;
	
		// Iterate through all children.
		while (current != null)
		{
			current = current.nextSibling;
			++count;
		}

		return count;
	}

	/** Returns the child element given the specified index. */
	public final Element childAt(int index)
	{
		Element current;
		int i;
	
		current = this.firstChild;

		// Iterate through all children.
		for (i = 0; i < index; ++i)
			current = current.nextSibling;

		return current;
	}

	/** The content offset. */
	public final short getScrollX()
	{
		return this.offsetX;
	}

	public final short getScrollY()
	{
		return this.offsetY;
	}

	/** True while the node is shown on the screen. */
	public boolean isShowing()
	{
		return this.isOnScreen();
	}

	/** Adds a child form element to the page node. */
	public final void addChild(Element child)
	{
		Element last;
	
		// Access the last child.
		last = this.lastChild;

		// Add element to the form's linked list of children.
		child.nextSibling = null;
		if (last != null)
			last.nextSibling = child;
		else
			this.firstChild = child;

		this.lastChild = child;

		// Make sure the child updates if necessary.
		child.invalidate();
	}

	/** Removes a child element from the page node. */
	public final void removeChild(Element child)
	{
		Element next;
		Element current;
		Element previous;
	
		current = this.firstChild;
		next = child.nextSibling;
		previous = null;

		// Find the previous linked list entry.
		while (current != null && child != current)
		{
			previous = current;
			current = current.nextSibling;
		}

		// Removing the tail makes the predecessor the tail, or null when the list empties.
		if (next == null)
			this.lastChild = previous;

		if (previous != null)
			previous.nextSibling = next;
		else
			this.firstChild = next;

		child.nextSibling = null;

		// Make sure the child updates if necessary.
		child.invalidate();
	}
}
