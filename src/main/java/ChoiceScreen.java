/** Language choice page: choosing an item makes it the language and saves the settings. */
public final class ChoiceScreen extends CursorListView {
    public ChoiceScreen(int index) {
        super(index, 1015839);
    }

    public final boolean onCommand(int id) {
        ShortTable table = ShortTable.getCurrent();
        // Only an id that is a known language is applied. The id then becomes -87 for the base
        // handler.
        if (table.indexOf((short) id) >= 0) {
            ToolState.setLanguage((short) id);
            table.chosenLanguage = (short) id;
            SaveData.current().write(0);
            id = -87;
        }
        return super.onCommand(id);
    }
}
