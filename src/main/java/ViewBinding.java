/**
 * Pairs with a StateHandler both ways, storing it as owner and registering itself as that
 * handler's handler.
 */
public final class ViewBinding extends InputAdapter {
    public StateHandler owner;

    public ViewBinding(StateHandler owner) {
        this.owner = owner;
        this.owner.handler = this;
    }
}
