/**
 * Handles three city-start commands and passes every other event to the parent handler. Command 3
 * clears the load type, stops the session's current mode and empties the save buffer. Command 4
 * copies the play target's selected index into the start state, resets it, marks it dirty and
 * starts it. Command 6 sets the play target's state to 5 and forwards -84 to the parent.
 * createPage builds a CityScreen2 for action 14 and leaves all other actions to the parent.
 */
public final class CityCommandHandler extends CommandHandler
{
    public final boolean handleCommand(int eventId)
    {
        CityStartState startState = ((GameMain)simcitydeluxe.game.main).state.cityStart;

        switch (eventId)
        {
        case 3:
            startState.loadType = 0;

            // The mode is stopped before the save buffer is cleared, so clearing happens after the
            // mode has finished.
            startState.session.mode.currentMode.stop();

            ((GameMain)simcitydeluxe.game.main).state.cityStart.saveBuffer.clearAll();

            return true;

        case 4:
            startState.chosenScenario = ((GameMain)simcitydeluxe.game.main).state.playState.target.selectedIndex;

            // reset runs after the scenario index is stored and before start, so the start uses
            // the newly chosen index.
            startState.reset();

            ((GameMain)simcitydeluxe.game.main).state.cityStart.dirty = true;

            startState.start(false, false);

            return true;

        case 6:
            startState.loadType = 0;

            ((GameMain)simcitydeluxe.game.main).state.playState.target.state = 5;

            super.handleCommand(-84);

            return true;
        }

        return super.handleCommand(eventId);
    }

    public final ZonePanel createPage(int actionCode)
    {
        CityScreen2 screen;

        switch (actionCode)
        {
        case 14:
            screen = new CityScreen2();

            break;
        default:

            screen = null;

            break;
        }

        // A null screen means the action is not one of this class's pages, so the parent decides.
        return screen == null ? super.createPage(actionCode) : screen;
    }
}
