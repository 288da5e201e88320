public final class ModeScreen extends StatusScreen {
    private int mode2;
    public CarouselMenu infoPanel;
    private SceneNode toolPanel;
    public int selection;
    private ImageWidget listView;
    public ChannelState resourceRef;

    public ModeScreen(int mode) {
        super(1277991, 0, 1277991, 0);
        mode2 = mode;
        selection = 0;
    }

    public final void init() {
        resourceRef = ImageCache.getEntry(1277991);
        super.init();
    }

    public final void onLoad() {
        ObjectGraphReader reader = resourceRef.source;
        if (mode2 == 0) {
            toolPanel = (SceneNode)reader.getObjectAt(179);
            infoPanel = (CarouselMenu)reader.getObjectAt(180);
        } else if (mode2 == 2) {
            toolPanel = (SceneNode)reader.getObjectAt(163);
            infoPanel = (CarouselMenu)reader.getObjectAt(164);
        }
        if (toolPanel != null) {
            toolPanel.setParent(body);
        }
        super.onLoad();
    }

    public final void attach(SceneNode parent) {
        super.attach(parent);
        if (mode2 == 2) {
            toolPanel.setParent(body);
            ByteStream.layoutItems(infoPanel, 0, 0);
            menu.setParent(null);
            menu.setVisible(false);
            ChannelState strings = ImageCache.getEntry(-2144763841);
            ShortString title = (ShortString)strings.source.getObjectAt(676);
            body.setText(title);
            ObjectGraphReader reader = resourceRef.source;
            ToggleWidget prevButton = (ToggleWidget)reader.getObjectAt(165);
            ToggleWidget nextButton = (ToggleWidget)reader.getObjectAt(166);
            ModeSettings modes = Game.getInstance().budget.loans;
            boolean flag = modes.getCount() > 1;
            prevButton.setVisible(flag);
            nextButton.setVisible(flag);
            selection = -1;
            for (int i = 0; i < 3 && selection == -1; i++) {
                if (modes.canTake(i)) {
                    selection = i;
                }
            }
            ImageCache.release(strings);
            layoutWidgets();
        }
    }

    public final void detach() {
        infoPanel = null;
        if (toolPanel != null) {
            toolPanel.setParent(null);
            toolPanel = null;
        }
        if (listView != null) {
            listView.setParent(null);
            listView = null;
        }
        if (resourceRef != null) {
            ImageCache.release(resourceRef);
            resourceRef = null;
        }
        super.detach();
    }

    public final Element getTarget() {
        if (mode2 == 0 || mode2 == 2) {
            return infoPanel;
        } else {
            return super.getTarget();
        }
    }

    public final void setOffsets(byte offsetX, byte offsetY) {
        ObjectGraphReader reader = resourceRef.source;
        ToggleWidget widget = (ToggleWidget)reader.getObjectAt(181);
        widget.delay = offsetX;
        widget = (ToggleWidget)reader.getObjectAt(182);
        widget.delay = offsetY;
    }

    public final void updateText() {
        if (mode2 == 1 || mode2 == 0) {
            super.updateText();
        } else {
            layoutWidgets();
        }
        adjustPosition();
    }

    public final short getTopOffset() {
        if (mode2 == 0) {
            return 148;
        } else {
            return super.getTopOffset();
        }
    }

    public final short getBottomOffset() {
        if (mode2 == 0) {
            return 136;
        } else {
            return super.getBottomOffset();
        }
    }

    public final void setupLayout() {
        body = new InfoPanel(6);
    }

    private void layoutWidgets() {
        if (mode2 == 2) {
            ObjectGraphReader reader = resourceRef.source;
            SceneNode listParent = (SceneNode)reader.getObjectAt(163);
            WrappedTextView costText = (WrappedTextView)reader.getObjectAt(161);
            WrappedTextView fundsText = (WrappedTextView)reader.getObjectAt(160);
            WrappedTextView footer = (WrappedTextView)reader.getObjectAt(162);
            SpriteSheet sheet = (SpriteSheet)reader.getObjectAt(315);
            if (mode2 == 2) {
                if (listView != null) {
                    listView.setParent(null);
                    listView = null;
                }
                ImageWidget widget = new ImageWidget(sheet);
                widget.setParent(listParent);
                widget.setPosition((short) 35, (short) 21);
                widget.setSize((short) 84, (short) 18);
                widget.finish();
                listView = widget;
            }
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
            footer.setPosition(footer.x, (short) (toolPanel.height - infoPanel.height - 7 - footer.height));
        }
    }
}
