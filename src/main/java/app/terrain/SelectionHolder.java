/*
 * Mutable holder for one untyped list, passed around by reference.
 */
package app.terrain;

import java.util.ArrayList;

public final class SelectionHolder {
    public ArrayList items;
}
