/**
 * Shows or hides the first object of the record's source by parenting it to the game's main scene
 * or detaching it. getInstance returns the busy indicator kept in the game state.
 */
public final class GameAccess
{

    public static GameAccess getInstance()
    {
        return ((GameMain)simcitydeluxe.game.main).state.busyIndicator;
    }
    
    
    public final void setVisible(boolean flag)
    {
        DrawableTile tile = (DrawableTile)record.source.getObjectAt(0);

        if(flag) {
            tile.setParent((GameMain) (simcitydeluxe.game.main));
            return;
        }
        tile.setParent(null);
    }

    public ChannelState record;
}
