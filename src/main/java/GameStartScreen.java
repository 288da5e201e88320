public final class GameStartScreen extends CursorListView
{
    public final void refreshButtons()
    {
        super.refreshButtons();

        ByteStream.layoutItems(menu, selectedIndex, 0);

        ObjectGraphReader objects = reader;

        titleText.setText(null);

        LayoutHelper.layoutSingle((ItemListWidget)objects.getObjectAt(14), (ShortString)objects.getObjectAt(12));

        ShortString label = (ShortString)reader.getObjectAt(11);

        ((WrappedTextView)panel.list.getItem(1)).setText(label);

        panel.setValue(-72);

        panel.setTitle(false);
    }

    public final boolean hasUnlock(int i)
    {
        boolean flag = super.hasUnlock(i);

        if((i == -60) || (i == -61))
        {
            flag = super.hasUnlock(-87);
        }

        return flag;
    }
   

    public GameStartScreen()
    {
        super(8, 1343529);
    }

    public final boolean processEvent(Element element, int i, int j)
    {
        if(((ItemListWidget)reader.getObjectAt(14)).handleEvent(element, i, j)) {

            return true;
        }

        return super.processEvent(element, i, j);
    }

  

    public final int getSceneId() 
    {
        return 13;
    }
}
