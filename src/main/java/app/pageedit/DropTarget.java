package app.pageedit;

/** Where a page dragged in the page set would land: a place between pages, the trash (EmptyPage) or the copy field (TextPage). */
public abstract class DropTarget {
}
