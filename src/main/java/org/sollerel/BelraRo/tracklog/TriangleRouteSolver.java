/*
 * Builds and caches curved paths along the legs of a triangle whose three corners are held in
 * points as lon, lat pairs. computeLeg(l, right) takes the leg opposite corner l, finds its
 * midpoint and decides on which side corner l lies. It then lays out an arc from the midpoint
 * using the ARC_SHAPE pairs and stores planar coordinates in a PathCursor. Results are kept in
 * legCache, one per leg and side, and reused while their valid flag is set.
 */
package org.sollerel.BelraRo.tracklog;

import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import geodesy.GeodesicResult;

/**
 * Triangle route solver.
 */
public final class TriangleRouteSolver {
	public long lastUpdate;
	public float leftBest, rightBest, leftTotal, rightTotal, bestTotal, rightLift, leftSink, totalDistance;
	public final double[] tmpDistances = new double[4];
	public final double[] legDistances = new double[6];
	public final double[] leftLegs = new double[10];
	public final double[] rightLegs = new double[10];
	public final double[] bestLegs = new double[10];
	public final double[] legPoints = new double[8];
	/**
	 * computeLeg reads indices 0 to 5 as lon, lat for corners 0, 1 and 2.
	 */
	public final double[] points = new double[8];
	/**
	 * There is one slot per leg and side at index l times 2, plus 1 for the right variant; for
	 * example, leg 2 right is slot 5.
	 */
	public final PathCursor[] legCache = new PathCursor[6];

	public TriangleRouteSolver() {
		for (int i = 0; i < 6; i++)
			legCache[i] = new PathCursor();
	}

	// pairs of (bearing offset, distance factor) describing the arc along a leg
	public static final double[] ARC_SHAPE = {0, 0.393647910811109, -3.19404829617430, 0.460158135602173, -6.14938110365758, 0.526055816468288, -8.96307961242869, 0.591144886887715, -11.6874387906389, 0.655260288316132, -14.3517843848387, 0.718259094426301, -16.9730951019649, 0.780016077596549, -19.5614814564091, 0.840420972138809, -22.1231358079739, 0.899376456122633, -24.6619737225665, 0.956796498256216, -27.1805706393867, 1.01260493965777, -29.6807069382448, 1.06673425868814, -32.1636898139487, 1.11912449310540, -34.6305453138368, 1.16972230179657, -37.0821335996665, 1.21848015065943, -33.7703717603843, 1.21319393871089, -30.4435415982326, 1.20819639745857, -27.1022629013625, 1.20354868224658, -23.7473959140334, 1.19930720903617, -20.3800350242709, 1.19552310729927, -17.0014965269042, 1.19224172850647, -13.6133004750428, 1.18950221158939, -10.21714686195, 1.18733710767595, -6.81488661101896, 1.18577206700863, -3.40848808080254, 1.18482559118603, 1.18407875508518e-15, 1.18450885369836, 3.40848808080255, 1.18482559118603, 6.81488661101897, 1.18577206700863, 10.2171468619501, 1.18733710767595, 13.6133004750428, 1.18950221158939, 17.0014965269042, 1.19224172850647, 20.3800350242709, 1.19552310729927, 23.7473959140334, 1.19930720903617, 27.1022629013625, 1.20354868224658, 30.4435415982326, 1.20819639745857, 33.7703717603843, 1.21319393871089, 37.0821335996665, 1.21848015065943, 34.6305453138368, 1.16972230179657, 32.1636898139487, 1.11912449310540, 29.6807069382448, 1.06673425868814, 27.1805706393867, 1.01260493965777, 24.6619737225665, 0.956796498256216, 22.1231358079739, 0.899376456122633, 19.5614814564091, 0.840420972138809, 16.9730951019649, 0.780016077596549, 14.3517843848387, 0.718259094426301, 11.6874387906389, 0.655260288316132, 8.96307961242869, 0.591144886887715, 6.14938110365758, 0.526055816468288, 3.19404829617430, 0.460158135602173};

	public static final int minIndex, maxIndex;

	static {
		// Walks the pairs forward while the bearing offset keeps falling, so minIndex lands on the
		// most negative offset, -37.08 at index 28. It then walks on while the offset rises, so
		// maxIndex lands on +37.08 at index 72. Both are even indices into ARC_SHAPE.
		int i = 0;
		while (i < ARC_SHAPE.length && ARC_SHAPE[i + 2] < ARC_SHAPE[i]) i += 2;
		minIndex = i;
		while (i < ARC_SHAPE.length && ARC_SHAPE[i + 2] > ARC_SHAPE[i]) i += 2;
		maxIndex = i;
	}

	public final PathCursor computeLeg(final int l, final boolean right) {
		// A NaN totalDistance gives no result, and the caller gets null.
		if (Double.isNaN(totalDistance)) return null;

		final PathCursor o = this.legCache[l * 2 + (right ? 1 : 0)];
		if (!o.valid) {
			// find points
			final double ax = points[((l + 1) % 3) * 2];
			final double ay = points[((l + 1) % 3) * 2 + 1];
			final double bx = points[((l + 2) % 3) * 2];
			final double by = points[((l + 2) % 3) * 2 + 1];
			final double cx = points[l * 2];
			final double cy = points[l * 2 + 1];

			// find center perpendicular bisector
			final GeodesicResult a = Geodesy.sphericalGeodesic(ax, ay, bx, by);
			final double distAB = a.distance();
			final double bearingAB = a.bearing();
			// s is the leg's midpoint, reached by going half the distance from A along the bearing
			// from A to B.
			final LonLat s = Geodesy.destination(new LonLat(ax, ay), bearingAB, distAB / 2.0);

			// pick the side of AB on which point C lies
			final double bearingCS = Geodesy.sphericalBearing(s.lon, s.lat, cx, cy);
			final double right01 = bearingAB + 90;
			// This is the angle from bearingCS to AB+90, measured in turns. A fractional part
			// below 0.25 or above 0.75 means the two bearings are within 90 degrees, so C is on
			// the right of A to B. For example, with AB at 0 and C due east, right01 is 90 and
			// bearingCS is 90, so the fraction is 0 and r is true.
			final double deltaRightLeft = ((right01 - bearingCS) / 360.0);
			boolean r = (deltaRightLeft - Math.floor(deltaRightLeft)) < 0.25 || (deltaRightLeft - Math.floor(deltaRightLeft)) > 0.75;
			o.rightSide = r;
			// right=true puts the arc on the side where C lies, and right=false on the opposite
			// side.
			if (!right) o.rightSide = !o.rightSide;

			final double bearing = o.rightSide ? right01 : right01 + 180;
			// build the arc
			for (int i = 0; i < 100; i += 2) {
				// Each of the first 50 pairs turns the perpendicular bearing by its offset and
				// scales the leg length by its factor. For example, the first pair places a point
				// about 0.39 times AB straight out from the midpoint. path uses the same indices
				// as ARC_SHAPE, so it is filled at indices 0 to 99.
				final double bearing_ = bearing + ARC_SHAPE[i];
				final PlanarPoint p = Geodesy.destination(s, bearing_, distAB * ARC_SHAPE[i + 1]).toPlanar();
				o.path[i] = p.x;
				o.path[i + 1] = p.y;
			}

			// set the parameters
			o.segX1 = ax;
			o.segY1 = ay;
			o.segX2 = bx;
			o.segY2 = by;
			// valid is set only after the path and endpoints are filled, so later calls for this
			// slot return them without recomputing.
			o.valid = true;
		}
		return o;
	}
}
