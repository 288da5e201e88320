/** The key bindings of the context (simcitydeluxe.game.keys), made once by the first engine. */
public final class KeyBindings {
}
