public final class Listener extends SceneNode
{

    public Listener()
    {
    }

    public final boolean handleEvent(Element element, int eventId, int arg)
    {
        GameScene scene;

        switch (eventId)
        {
        case -118:
            element.setParent(null);

            return true;

        case -117:
            (scene = simcitydeluxe.game.main).pendingAction = 0;
            refresh();

            scene.idleTicks = 0;

            return true;

        case -116:
            Listener listener = (Listener)element;

            for (; listener != this; listener = null)
            {
                ((Element) null).sendEvent(listener, -118, -1);
            }

            return true;

        case -115:
            scene = simcitydeluxe.game.main;

            sendEvent(scene.focused, -116, -1);

            scene.focused = this;

            scene.idleTicks = 0;

            scene = simcitydeluxe.game.main;

            Element focused = scene.focused;
            scene.refresh();
            scene.focused = null;

            focused.setParent(null);

            return true;
        }
        return false;
    }

   
}
