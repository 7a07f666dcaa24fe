package app.pageedit;


/**
 * Holds no state; use the shared INSTANCE instead of new objects.
 */
public final class TextPage extends DropTarget {
    public static final TextPage INSTANCE = new TextPage();
}
