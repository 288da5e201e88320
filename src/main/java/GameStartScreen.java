public final class GameStartScreen extends CursorListView
{
    public final void refreshButtons()
    {
        super.refreshButtons();

        ByteStream.layoutItems(itemList, savedIndex, 0);

        ObjectGraphReader objects = script;

        ScaledBounds.layoutSingle((ItemListWidget)objects.getObjectAt(14), (ShortString)objects.getObjectAt(12));

        ShortString label = (ShortString)script.getObjectAt(11);

        ((WrappedTextView)rightPanel.panel.childAt(1)).setText(label);

        rightPanel.setLevel(-72);

        rightPanel.setActive(false);
    }

    public final boolean onCommand(int i)
    {
        boolean flag = super.onCommand(i);

        if((i == -60) || (i == -61))
        {
            flag = super.onCommand(-87);
        }

        return flag;
    }
   

    public GameStartScreen()
    {
        super(8, 1343529);
    }

    public final boolean dispatch(Element element, int i, int j)
    {
        if(((ItemListWidget)script.getObjectAt(14)).handleInput(element, i, j)) {

            return true;
        }

        return super.dispatch(element, i, j);
    }

  

    public final int getTitleIndex() 
    {
        return 13;
    }
}
