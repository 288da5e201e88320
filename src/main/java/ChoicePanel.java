/**
 * Places two side buttons or a highlight bar beside the focused menu item, chosen by the item's
 * priority. Priorities -1 and -12 put the buttons on either side of the item's centred text, -13
 * puts them around text inside the item's first child, and -3 and -4 show only the bar across the
 * item's middle. Other priorities and non-toggle items leave everything as it was.
 */
public final class ChoicePanel {
    public ChannelState menu;
    public DrawableTile[] buttons = new DrawableTile[2];
    public ImageWidget highlightBar;

    /**
     * buttons and highlightBar start empty, so both buttons and the bar must be assigned before
     * this, setEnabled or arrange.
     */
    public final void setParent(SceneNode parent) {
        for (int i = 0; i < 2; i++) {
            this.buttons[i].setParent(parent);
        }
        this.highlightBar.setParent(parent);
    }

    public final void setEnabled(boolean enabled) {
        for (int i = 0; i < 2; i++) {
            this.buttons[i].setEnabled(enabled);
        }
        this.highlightBar.setEnabled(enabled);
    }

    public final void arrange(Element item) {
        if (!(item instanceof ToggleWidget)) {
            return;
        }
        byte kind = ((ToggleWidget) item).priority;
        if (kind == -1 || kind == -12) {
            setButtonsActive(true);
            short[] buttonPos = StatsTracker.copyShortPair(StatsTracker.makeShortPair(item.getX(), item.getY()));
            int buttonX = buttonPos[0];
            int buttonY = buttonPos[1];
            int buttonW = item.width;
            WrappedTextView contentText = null;
            if (kind == -12) {
                // For -12 the text sits one level deeper, inside the item's first child.
                PathWalker overlay = (PathWalker) ((ToggleWidget) item).childAt(0);
                contentText = (WrappedTextView) overlay.childAt(0);
            } else {
                contentText = (WrappedTextView) ((ToggleWidget) item).childAt(0);
            }
            CityRef style = contentText.style;
            int textWidth = style.measure(contentText.text, -1, true);
            short lineHeight = (short) ((TextLayout) style.layout).header[1];
            int textMetrics = StatsTracker.makeShortPair((short) textWidth, lineHeight)[0];
            int offsetX = 4 + textMetrics / 2;
            int buttonCenterY = buttonY + item.height / 2;
            // If the pair's first entry is a text width of 40, offsetX is 24; an item at x 10, 100
            // wide, with 12-pixel buttons gets the left button at 10 + 50 - 24 - 12 = 24 and the
            // right at 84.
            int buttonLeftX = buttonX + buttonW / 2 - offsetX - this.buttons[0].width;
            this.buttons[0].setPosition((short) buttonLeftX, (short) (buttonCenterY - this.buttons[0].height / 2));
            this.buttons[1].setPosition((short) (buttonX + buttonW / 2 + offsetX), (short) (buttonCenterY - this.buttons[0].height / 2));
        } else if (kind == -3 || kind == -4) {
            setButtonsActive(false);
            short[] barPos = StatsTracker.copyShortPair(StatsTracker.makeShortPair(item.getX(), item.getY()));
            // The 20-pixel bar is centred on the item: an item at y 100 and 40 high gives bar y
            // 110.
            this.highlightBar.setPosition(barPos[0], (short) (barPos[1] + item.height / 2 - 10));
            short panelWidth = StatsTracker.makeShortPair(item.width, item.height)[0];
            this.highlightBar.setSize(panelWidth, (short) 20);
        } else if (kind == -13) {
            setButtonsActive(true);
            PathWalker arrowWalker = (PathWalker) ((ToggleWidget) item).childAt(0);
            WrappedTextView contentText = (WrappedTextView) arrowWalker.childAt(0);
            short buttonY = (short) (item.getY() + (item.height / 2) - this.buttons[0].height / 2);
            this.buttons[0].setPosition((short) (arrowWalker.getX() - this.buttons[0].width - 4), buttonY);
            int indicatorMax = arrowWalker.width;
            int textWidth = contentText.style.measure(contentText.text, -1, true);
            // The right button follows the shorter of text and child: text 60 wide in a child 50
            // wide puts it at child x + 54.
            if (textWidth < indicatorMax) {
                indicatorMax = textWidth;
            }
            this.buttons[1].setPosition((short) (arrowWalker.getX() + indicatorMax + 4), buttonY);
        }
    }

    /**
     * Buttons and bar are never enabled together.
     */
    private void setButtonsActive(boolean active) {
        this.buttons[0].setEnabled(active);
        this.buttons[1].setEnabled(active);
        this.highlightBar.setEnabled(!active);
    }

    public final short getSlotWidth() {
        return this.buttons[0].width;
    }
}
