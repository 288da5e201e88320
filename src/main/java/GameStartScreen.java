/**
 * List screen that, after the base refresh, lays out its items around the saved index, sizes the
 * widget at object 14 to the string at object 12, and makes the right panel an unselected button
 * with command -72 and the label from object 11. Input goes to the item-list widget first, and
 * commands -60 and -61 additionally send -87 to the base.
 */
public final class GameStartScreen extends CursorListView
{
    public final void refreshButtons()
    {
        super.refreshButtons();

        ByteStream.layoutItems(itemList, savedIndex, 0);

        ScaledBounds.layoutSingle((ItemListWidget)script.getObjectAt(14), (ShortString)script.getObjectAt(12));

        ShortString label = (ShortString)script.getObjectAt(11);

        ((WrappedTextView)rightPanel.button.childAt(1)).setText(label);

        rightPanel.setCommand(-72);

        rightPanel.setSelected(false);
    }

    public final boolean onCommand(int command)
    {
        boolean handled = super.onCommand(command);

        if((command == -60) || (command == -61))
        {
            // The result of the -87 call replaces the first result, so the first call's result is
            // dropped for these two commands.
            handled = super.onCommand(-87);
        }

        return handled;
    }
   

    public GameStartScreen()
    {
        super(8, 1343529);
    }

    public final boolean dispatch(Element element, int code, int value)
    {
        // When the item-list widget consumes the input, the base dispatch is skipped.
        if(((ItemListWidget)script.getObjectAt(14)).handleInput(element, code, value)) {

            return true;
        }

        return super.dispatch(element, code, value);
    }

  

    public final int getTitleIndex() 
    {
        return 13;
    }
}
