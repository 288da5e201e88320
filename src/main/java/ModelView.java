/**
 * Builds a MenuPanel from the given GameScreen and exposes it through the public menu field.
 */
public final class ModelView extends AbstractPlaceholder {
    public MenuPanel menu;

    public ModelView(GameScreen view) {
        menu = new MenuPanel(view);
    }
}
