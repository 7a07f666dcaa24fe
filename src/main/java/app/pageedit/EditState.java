/*
 * Interaction modes of the page editor, with one resize mode per corner.
 */
package app.pageedit;

public enum EditState {
    NONE,
    EDIT,
    SELECTED,
    MOVE,
    RESIZE_TL,
    RESIZE_TR,
    RESIZE_BL,
    RESIZE_BR
}
