/*
 * Mutable holder pairing a list of items with a scale; it starts empty with scale 0.
 */
package org.sollerel.BelraRo.ui;

import java.util.ArrayList;

public final class PathState {
    public final ArrayList items = new ArrayList<>();
    public float scale = 0.0f;
}
