/**
 * Language choice page: kind 9 at start-up (record 31, which loads no texts), kind 19 from the options.
 * Each item's command is a language id of ShortTable; choosing one makes it the language, marks the choice as
 * made (ShortTable.count, 2 = not chosen), saves the settings and closes the page.
 */
public final class ChoiceScreen extends CursorListView {
    public ChoiceScreen(int kind) {
        super(kind, 1015839);
    }

    public final boolean hasUnlock(int id) {
        ShortTable table = ShortTable.getCurrent();
        if (table.indexOf((short) id) >= 0) {
            ToolState.apply((short) id);
            table.count = (short) id;
            SaveData.current().write(0);
            id = -87;
        }
        return super.hasUnlock(id);
    }
}
