package org.sollerel.BelraRo.widget.helper;

import geodesy.ChartView;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.PathClipper;

/** Projected screen point together with its clipping outcode. */
public final class ScreenPoint {
	public final PathClipper grid;
	public float x, y;
	public int code;        //bitmask of the clipping result

	/**
	 * Starts at (0,0) with that point's outcode. If x or y change later, code must be recomputed.
	 */
	public ScreenPoint(PathClipper grid) {
		this.grid = grid;
		x = 0;
		y = 0;
		code = PathClipper.computeOutcode(grid, x, y);
	}

	/**
	 * Projected doubles are narrowed to float before the outcode is computed.
	 */
	public ScreenPoint(PathClipper grid, ChartView proj, PlanarPoint p) {
		this.grid = grid;
		x = (float) proj.projectX(p);
		y = (float) proj.projectY(p);
		code = PathClipper.computeOutcode(grid, x, y);
	}
}
