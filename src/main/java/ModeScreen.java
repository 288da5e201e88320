/**
 * Status screen with three layouts, chosen at construction. Layouts 0 and 2 take a choice panel
 * and a carousel of answers from the resource; layout 1 uses only the base status text. In layout
 * 2 the text list is replaced by the choice panel, and the screen selects the first of three
 * options that the budget's loans settings accept. It then shows that option's paired amounts as
 * money. setCommands and layoutWidgets read from resourceRef, so they need the screen to be
 * between init and detach.
 */
public final class ModeScreen extends StatusScreen {
    private int layout;
    public CarouselMenu answers;
    private SceneNode choicePanel;
    public int selection;
    private ImageWidget valueBox;
    public ChannelState resourceRef;

    public ModeScreen(int mode) {
        super(1277991, 0, 1277991, 0);
        layout = mode;
        selection = 0;
    }

    public final void init() {
        // The resource is acquired before super.init, and detach releases it.
        resourceRef = ImageCache.getEntry(1277991);
        super.init();
    }

    public final void onLoad() {
        ObjectGraphReader reader = resourceRef.source;
        // Layout 1 leaves choicePanel and answers null. detach tolerates this, and getTarget
        // defers to the base for that layout.
        if (layout == 0) {
            choicePanel = (SceneNode)reader.getObjectAt(179);
            answers = (CarouselMenu)reader.getObjectAt(180);
        } else if (layout == 2) {
            choicePanel = (SceneNode)reader.getObjectAt(163);
            answers = (CarouselMenu)reader.getObjectAt(164);
        }
        if (choicePanel != null) {
            choicePanel.setParent(body);
        }
        super.onLoad();
    }

    public final void attach(SceneNode parent) {
        super.attach(parent);
        // Only layout 2 rebuilds here: the choice panel takes the place of the text list, which is
        // detached and hidden.
        if (layout == 2) {
            choicePanel.setParent(body);
            ByteStream.layoutItems(answers, 0, 0);
            textList.setParent(null);
            textList.setVisible(false);
            ChannelState strings = ImageCache.getEntry(-2144763841);
            ShortString title = (ShortString)strings.source.getObjectAt(676);
            body.setText(title);
            ObjectGraphReader reader = resourceRef.source;
            ToggleWidget prevButton = (ToggleWidget)reader.getObjectAt(165);
            ToggleWidget nextButton = (ToggleWidget)reader.getObjectAt(166);
            ModeSettings modes = Game.getInstance().budget.loans;
            // The prev and next buttons are shown only when more than one option exists.
            boolean flag = modes.getCount() > 1;
            prevButton.setVisible(flag);
            nextButton.setVisible(flag);
            // selection becomes the first index in 0..2 that canTake accepts, and the loop stops
            // at that hit. If none is accepted it stays -1. Example: with only 1 and 2 allowed,
            // selection is 1.
            selection = -1;
            for (int i = 0; i < 3 && selection == -1; i++) {
                if (modes.canTake(i)) {
                    selection = i;
                }
            }
            ImageCache.release(strings);
            // Runs after selection is chosen, so the amounts shown match it.
            layoutWidgets();
        }
    }

    public final void detach() {
        answers = null;
        if (choicePanel != null) {
            choicePanel.setParent(null);
            choicePanel = null;
        }
        if (valueBox != null) {
            valueBox.setParent(null);
            valueBox = null;
        }
        if (resourceRef != null) {
            ImageCache.release(resourceRef);
            resourceRef = null;
        }
        super.detach();
    }

    public final Element getTarget() {
        // In layouts 0 and 2 input focus goes to the carousel.
        if (layout == 0 || layout == 2) {
            return answers;
        } else {
            return super.getTarget();
        }
    }

    /**
     * Sets the commands of the two toggles at objects 181 and 182.
     */
    public final void setCommands(byte yesCommand, byte noCommand) {
        ObjectGraphReader reader = resourceRef.source;
        ToggleWidget widget = (ToggleWidget)reader.getObjectAt(181);
        widget.command = yesCommand;
        widget = (ToggleWidget)reader.getObjectAt(182);
        widget.command = noCommand;
    }

    public final void updateText() {
        // Layouts 0 and 1 use the base text. Layout 2 redraws its widgets instead. Every layout is
        // repositioned afterwards.
        if (layout == 1 || layout == 0) {
            super.updateText();
        } else {
            layoutWidgets();
        }
        adjustPosition();
    }

    public final short getTopOffset() {
        // Only layout 0 has its own offsets; the other layouts use the base values.
        if (layout == 0) {
            return 148;
        } else {
            return super.getTopOffset();
        }
    }

    public final short getBottomOffset() {
        if (layout == 0) {
            return 136;
        } else {
            return super.getBottomOffset();
        }
    }

    public final void setupLayout() {
        body = new InfoPanel(6);
    }

    private void layoutWidgets() {
        if (layout == 2) {
            ObjectGraphReader reader = resourceRef.source;
            SceneNode listParent = (SceneNode)reader.getObjectAt(163);
            WrappedTextView costText = (WrappedTextView)reader.getObjectAt(161);
            WrappedTextView fundsText = (WrappedTextView)reader.getObjectAt(160);
            WrappedTextView footer = (WrappedTextView)reader.getObjectAt(162);
            SpriteSheet sheet = (SpriteSheet)reader.getObjectAt(315);
            if (layout == 2) {
                // Any earlier box is detached first, so repeated layouts leave a single box under
                // the list.
                if (valueBox != null) {
                    valueBox.setParent(null);
                    valueBox = null;
                }
                ImageWidget widget = new ImageWidget(sheet);
                widget.setParent(listParent);
                widget.setPosition((short) 35, (short) 21);
                widget.setSize((short) 84, (short) 18);
                widget.invalidate();
                valueBox = widget;
            }
            // Selection 0, 1 and 2 give funds of 10000, 25000 and 50000 and costs of 200, 500 and
            // 1000. A selection of -1 shows 0 for both.
            int i = 0;
            switch (selection) {
            case 0:
                i = 10000;
                break;

            case 1:
                i = 25000;
                break;

            case 2:
                i = 50000;
                break;
            }
            fundsText.setText(NetworkPlanner.formatMoney(i, true));
            i = 0;
            switch (selection) {
            case 0:
                i = 200;
                break;

            case 1:
                i = 500;
                break;

            case 2:
                i = 1000;
                break;
            }
            costText.setText(NetworkPlanner.formatMoney(i, true));
            // Places the footer 7 pixels plus its own height above a carousel-high band at the
            // panel bottom. Example: panel 100, answers 40 and footer 12 give y 41.
            footer.setPosition(footer.x, (short) (choicePanel.height - answers.height - 7 - footer.height));
        }
    }
}
