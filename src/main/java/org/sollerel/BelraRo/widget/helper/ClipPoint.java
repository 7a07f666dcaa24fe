/*
 * Holds a point's coordinates with its outcode, either computed against a PathClipper's rectangle
 * or copied from a ScreenPoint's current fields.
 */
package org.sollerel.BelraRo.widget.helper;

import org.sollerel.BelraRo.PathClipper;

/** Point together with its clipping outcode. */
public final class ClipPoint {
	public final float x, y;
	public final int code;

	public ClipPoint(PathClipper grid, float x, float y) {
		this.x = x;
		this.y = y;
		code = PathClipper.computeOutcode(grid, x, y);
	}

	public ClipPoint(ScreenPoint screenPoint) {
		x = screenPoint.x;
		y = screenPoint.y;
		code = screenPoint.code;
	}
}
