/**
 * Scene node that handles four focus events. -118 detaches the sender. -117 clears the pending
 * action, refreshes this node and resets the idle time. -116 fires -118 at the sender when the
 * sender is not this node. -115 tells the previous handler to detach, installs this node as the
 * handler, refreshes the scene, and then clears the handler and detaches this node. Any other
 * event returns false.
 */
public final class Listener extends SceneNode
{

    public Listener()
    {
    }

    public final boolean handleEvent(Element element, int eventId, int arg)
    {
        GameMain scene;

        switch (eventId)
        {
        case -118:
            element.setParent(null);

            return true;

        case -117:
            (scene = (GameMain)simcitydeluxe.game.main).pendingAction = 0;
            refresh();

            scene.idleTime = 0;

            return true;

        case -116:
            Listener listener = (Listener)element;

            for (; listener != this; listener = null)
            {
                Element.fireEvent(listener, -118, -1);
            }

            return true;

        case -115:
            scene = (GameMain)simcitydeluxe.game.main;

            // The -116 event goes to the old handler before this node replaces it.
            postEvent(scene.handler, -116, -1);

            scene.handler = this;

            scene.idleTime = 0;

            scene = (GameMain)simcitydeluxe.game.main;

            // focused is this listener, installed just above, so the last step detaches this node
            // after the scene refresh and after the handler is cleared.
            Element focused = scene.handler;
            scene.refresh();
            scene.handler = null;

            focused.setParent(null);

            return true;
        }
        return false;
    }

   
}
