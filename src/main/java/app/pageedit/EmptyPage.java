/*
 * Single shared drop target with no fields, reached through INSTANCE.
 */
package app.pageedit;


public final class EmptyPage extends DropTarget {
    public static final EmptyPage INSTANCE = new EmptyPage();
}
