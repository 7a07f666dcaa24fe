/*
 * Static geodesy helpers for points given in degrees or in unit Mercator coordinates (x and y in
 * [0,1]). Distances, bearings and destinations come in two forms: spherical on a 6371 km sphere,
 * and Vincenty iterations on the default ellipsoid. The mode argument picks between them, with
 * only 2 selecting the ellipsoid. Both inverse solvers keep results in static caches keyed by
 * start and end point, and conversion helpers map between degrees and unit Mercator.
 */
package geodesy;

import android.util.Pair;

public abstract class Geodesy {


    public static final Ellipsoid ellipsoid = Ellipsoid.DEFAULT;
    /**
     * Both caches are static and shared by every caller; each maps the ordered (start, end)
     * GeoPoint pair to its GeodesicResult.
     */
    public static final ResultCache vincentyCache = new ResultCache();
    public static final ResultCache sphericalCache = new ResultCache();

    /**
     * Great-circle distance in meters from degree inputs; a is the squared sine of half the
     * central angle, so 2·asin(√a) recovers that angle.
     */
    public static double haversineDistance(double lon1, double lat1, double lon2, double lat2) {
		double φ1 = lat1 * Math.PI / 180.0;
		double φ2 = lat2 * Math.PI / 180.0;
		double Δλ = (lon2 - lon1) * Math.PI / 180.0;
		double R = 6_371_000.0;
		double sinHalfΔλ = Math.sin(Δλ / 2.0);
		double sinHalfΔφ = Math.sin((φ2 - φ1) / 2.0);
		double a = Math.cos(φ2)*Math.cos(φ1)*sinHalfΔλ*sinHalfΔλ + sinHalfΔφ*sinHalfΔφ;
		return R * 2.0 * Math.asin(Math.sqrt(a));
	}
    
    /**
     * Despite the lon/lat names, inputs are unit Mercator x/y; the metric scale uses the cosine of
     * the latitude at the mean y, so 0.001 in x at the equator is about 40 km.
     */
    public static double planarDistance(double lon1, double lat1, double lon2, double lat2) {
    	// Mercator coords [0..1]
    	double dx = lon2 - lon1;
    	double dy = lat2 - lat1;
    	// wrap along X
    	if (dx < -0.5) dx += 1.0;
    	if (dx > 0.5) dx -= 1.0;
    	// transform to world units (circumference of a 6371 km sphere, scaled by latitude)
    	double r = 40_030_173.59204114;
    	double scale = Math.cos(mercatorYToLat((lat1 + lat2) / 2.0) * Math.PI / 180.0) * r;
    	return Math.sqrt(dy*dy + dx*dx) * scale;
	}
    
	// Initial bearing in degrees
	public static double distance(LonLat start, LonLat end, int mode) {
		// Only mode 2 goes through the cached Vincenty path; any other value uses the uncached
		// spherical bearing.
		if (mode == 2) {
			return geodesic(start, end, mode).azimuth();
		}
		return sphericalBearingBetween(start, end);
	}

	// Distance in meters
	public static double bearing(LonLat start, LonLat end, int mode) {
		// Mode 2 reads the cached Vincenty distance; other modes use haversine on the sphere.
		if (mode == 2) {
			return vincentyGeodesic(start, end).distance();
		}
		return haversineDistanceBetween(start, end);
	}
	
	// mode 2: ellipsoidal (Vincenty); any other mode: spherical
	public static GeodesicResult geodesic(LonLat start, LonLat end, int mode) {
		if (mode == 2) {
			return vincentyGeodesic(start, end);
		}
		return sphericalGeodesic(start.lon, start.lat, end.lon, end.lat);
	}
	
	/**
	 * Spherical geodesic calculator. Same API as vincentyGeodesic.
	 */
	public static GeodesicResult sphericalGeodesic(double lon1, double lat1, double lon2, double lat2) {
		GeoPoint p1 = new GeoPoint(lat1, lon1);
		GeoPoint p2 = new GeoPoint(lat2, lon2);
		GeodesicResult cached = (GeodesicResult) sphericalCache.get(new Pair<GeoPoint,GeoPoint>(p1,p2));
		if (cached != null)
			return cached;

		// Spherical results carry NaN where vincentyGeodesic stores the back azimuth.
		GeodesicResult r = new GeodesicResult(
				haversineDistance(lon1, lat1, lon2, lat2),
				sphericalBearing(lon1, lat1, lon2, lat2),
				Double.NaN);

		sphericalCache.put(new Pair<GeoPoint,GeoPoint>(p1,p2), r);
		return r;
	}

	/**
	 * Vincenty inverse geodesic on the ellipsoid; results are cached.
	 */
	public static GeodesicResult vincentyGeodesic(LonLat p1, LonLat p2) {
		final GeoPoint start = new GeoPoint(p1.lat, p1.lon);
		final GeoPoint end = new GeoPoint(p2.lat, p2.lon);
		GeodesicResult cached = (GeodesicResult) vincentyCache.get(new Pair<GeoPoint,GeoPoint>(start,end));
		if (cached != null)
			return cached;

		// Vincenty's inverse method works on reduced latitudes u1, u2 and iterates lambda, the
		// longitude difference on the auxiliary sphere; A, B and deltaSigma then turn the sphere
		// arc sigma into ellipsoid distance.
		double a = ellipsoid.semiMajorAxis();
		double b = ellipsoid.semiMinorAxis();
		double f = ellipsoid.flattening();
		double lat1 = MathUtils.toRadians(start.latitude());
		double lng1 = MathUtils.toRadians(start.longitude());
		double lat2 = MathUtils.toRadians(end.latitude());
		double lng2 = MathUtils.toRadians(end.longitude());
		final double L = lng2 - lng1;
		final double u1 = Math.atan(Math.tan(lat1) * (1.0 - f));
		final double u2 = Math.atan(Math.tan(lat2) * (1.0 - f));
		final double sinU1 = Math.sin(u1);
		final double cosU1 = Math.cos(u1);
		final double sinU2 = Math.sin(u2);
		final double cosU2 = Math.cos(u2);

		double lambda = L;
		double lambda0 = 0.0;
		int numIter = 0;
		double sinLambda;
		double cosLambda;
		double sinSigma;
		double sinSigmaSq;
		double cosSigma;
		double sigma = 0.0;
		double sinAlpha = 0.0;
		double alpha = 0.0;
		double alpha2 = 0.0;
		double cos2SigmaM = 0.0;
		double uSq = 0.0;
		double cos2SigmaM2 = 0.0;
		double A = 0.0;
		double B = 0.0;
		double deltaSigma = 0.0;
		boolean converged = false;
		// At most 20 passes, and convergence needs at least three (numIter > 1) plus a relative
		// lambda change below 1e-13. When both points share a longitude, lambda stays 0, diff is
		// 0/0 = NaN and never passes, so the latitude-based azimuths below are used.
		while (numIter < 20) {
			sinLambda = Math.sin(lambda);
			cosLambda = Math.cos(lambda);
			sinSigma = sinU2*cosU1 - sinU1*cosU2*cosLambda;
			sinSigmaSq = sinSigma*sinSigma + cosU2*sinLambda*cosU2*sinLambda;
			sinSigma = Math.sqrt(sinSigmaSq);
			cosSigma = sinU1*sinU2 + cosU1*cosU2*cosLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			// Coincident or antipodal points give sinSigma 0; forcing sinAlpha to 0 avoids
			// dividing by zero.
			if (sinSigma == 0.0)
				sinAlpha = 0.0;
			else
				sinAlpha = cosU1*cosU2*sinLambda/sinSigma;
			alpha = Math.asin(sinAlpha);
			alpha2 = Math.cos(alpha);
			alpha2 *= alpha2;
			if (alpha2 == 0.0)
				cos2SigmaM = 0.0;
			else
				cos2SigmaM = cosSigma - (2.0*sinU1*sinU2/alpha2);
			uSq = alpha2*((a*a - b*b)/(b*b));
			A = 1.0 + ((uSq/16384.0)*(4096.0 + uSq*(-768.0 + uSq*(320.0 - 175.0*uSq))));
			B = (uSq/1024.0)*(256.0 + uSq*(-128.0 + uSq*(74.0 - 47.0*uSq)));
			cos2SigmaM2 = cos2SigmaM*cos2SigmaM;
			deltaSigma = B*sinSigma*(cos2SigmaM +
					(B/4.0)*(cosSigma*(-1.0 + 2.0*cos2SigmaM2) - (-3.0 + 4.0*cos2SigmaM2)*((-3.0 + 4.0*sinSigmaSq)*((B/6.0)*cos2SigmaM))));
			final double C = (f/16.0)*alpha2*(4.0 + f*(4.0 - 3.0*alpha2));
			lambda0 = lambda;
			lambda = L + (1.0 - C)
					*f*sinAlpha*(sigma + C*sinSigma*(cos2SigmaM + C*cosSigma*(-1.0 + 2.0*cos2SigmaM2)));
			double diff = Math.abs((lambda - lambda0)/lambda);
			if (numIter > 1 && diff < 1e-13) {
				converged = true;
				break;
			}
			numIter++;
		}
		final double dist = (sigma - deltaSigma)*(b*A);
		double az1;
		double az2;
		// Without convergence only a due-north or due-south heading is derived from the latitudes,
		// with the back azimuth opposite; equal latitudes give NaN.
		if (!converged) {
			az1 = 0.0;
			az2 = 180.0;
			// inaccurate computation that at least approximates the result
			if (lat1 > lat2){
				// start north of end: heading south
				az1 =  180.0;
				az2 =  0.0;
			} else if (lat1 < lat2){
				// start south of end: heading north
				// default values set above
			} else {
				az1 = Double.NaN;
				az2 = Double.NaN;
			}
		} else {
			// Forward azimuth from north, moved from (-π, π] into [0, 2π) and then divided by
			// π/180 to get degrees.
			az1 = Math.atan2(Math.sin(lambda)*cosU2, cosU1*sinU2 - sinU1*cosU2*Math.cos(lambda));
			if(az1 < 0.0) {
				az1 = 2 * Math.PI + az1;
			}
			az1 /= 0.017453292519943295;
			// The end-point azimuth plus π, so it points back toward the start.
			az2 = Math.atan2(Math.sin(lambda)*cosU1, -sinU1*cosU2 + cosU1*sinU2*Math.cos(lambda)) + Math.PI;
			if(az2 < 0.0) {
				az2 = 2 * Math.PI + az2;
			}
			az2 /= 0.017453292519943295;
		}
		if(az1 >= 360.0) {
			az1 -= 360.0;
		}
		if(az2 >= 360.0) {
			az2 -= 360.0;
		}

		GeodesicResult r = new GeodesicResult(dist, az1, az2);
		vincentyCache.put(new Pair<GeoPoint,GeoPoint>(start,end), r);

		return r;
	}
	
	
	// Using spherical geodesic
	
	public static double sphericalBearingBetween(LonLat lonLat1, LonLat lonLat2) {
		return sphericalBearing(lonLat1.lon, lonLat1.lat, lonLat2.lon, lonLat2.lat);
	}
	
	public static double haversineDistanceBetween(LonLat lonLat1, LonLat lonLat2) {
		return	haversineDistance(lonLat1.lon, lonLat1.lat, lonLat2.lon, lonLat2.lat);
	}
	
	/**
	 * Maps both points to unit vectors (x = sinLon·cosLat, y = -cosLon·cosLat, z = sinLat).
	 * Scaling p2 by 1/(p1·p2) and subtracting p1 leaves a vector in p1's tangent plane pointing
	 * toward p2; with a dot product near 0 the points are a quarter circle apart and p2 is already
	 * tangent, so it stays unchanged.
	 */
	public static double sphericalBearing(double lonD1, double latD1, double lonD2, double latD2) {
		double cosLon1 = Math.cos(lonD1*Math.PI/180.0);
		double cosLat1 = Math.cos(latD1*Math.PI/180.0);
		double cosLon2 = Math.cos(lonD2*Math.PI/180.0);
		double cosLat2 = Math.cos(latD2*Math.PI/180.0);
		double sinLon1 = Math.sin(lonD1*Math.PI/180.0);
		double sinLat1 = Math.sin(latD1*Math.PI/180.0);
		double sinLon2 = Math.sin(lonD2*Math.PI/180.0);
		double sinLat2 = Math.sin(latD2*Math.PI/180.0);
		double p1x = sinLon1 * cosLat1;
		double p1y = -cosLon1 * cosLat1;
		double p1z = sinLat1;
		double p2x = sinLon2 * cosLat2;
		double p2y = -cosLon2 * cosLat2;
		double p2z = sinLat2;
		double ds = p1y*p2y + (p1z*p2z + p1x*p2x);
		if (ds > 1.0e-12 || ds < -1.0e-12) {
			double invDs = 1.0/ds;
			p2x*=invDs;
			p2y*=invDs;
			p2z*=invDs;
			p2x-=p1x;
			p2y-=p1y;
			p2z-=p1z;
		}
		// dn is the tangent length times cosLat1, making c the cosine of the angle between the
		// tangent and due east; coincident or antipodal points, or a polar start, leave dn near 0
		// and return 0.
		double dn = Math.sqrt(p2y*p2y + (p2z*p2z + p2x*p2x))*cosLat1;
		if (dn > 1.0e-12) {
			double alpha1;
			double c = (p1x*p2y - p1y*p2x)/dn;
			if (c > 0.999999999999) {
				alpha1 = 0.0;
			} else if (c < -0.999999999999) {
				alpha1 = Math.PI;
			} else {
				alpha1 = Math.acos(c);
			}
			// p2z has the sign of the northward component, so a southward tangent moves the angle
			// into the lower half-plane.
			if (p2z < 0.0) {
				alpha1 = 2.0*Math.PI - alpha1;
			}
			// Turns the angle counter-clockwise from east into a compass bearing clockwise from
			// north, wrapped into [0, 360); e.g. alpha1 = 0 (due east) gives fraction 0.25, so 90.
			double courseCCW = Math.PI/2.0 - alpha1;
			double courseFract = courseCCW/(2.0*Math.PI);
			return 360.0*(courseFract - Math.floor(courseFract));
		}
		return 0.0;
	}
	
	/**
	 * Moves from p along a great circle on the 6371 km sphere at the given compass course;
	 * distances under 0.1 m or a NaN course return p itself, not a copy.
	 */
	public static LonLat destination(LonLat p, double course, double distance) {
		if(Math.abs(distance) < 0.1 || Double.isNaN(course)) {
			return p;
		}
		final double c1 = Math.PI / 2.0 - course * (Math.PI / 180.0);
		final double c2 = Math.sin(c1);
		final double c3 = Math.cos(c1);
		// mean Earth radius in meters
		final double c4 = distance / 6_371_000.0;
		final double c5 = Math.sin(c4);
		final double c6 = Math.cos(c4);
		final double c7 = p.lon * (Math.PI / 180.0);
		final double c8 = Math.cos(c7);
		final double c9 = Math.sin(c7);
		final double c10 = p.lat * (Math.PI / 180.0);
		final double c11 = Math.cos(c10);
		final double c12 = Math.sin(c10);
		final double lon = Math.atan2((c3 * c8 - c2 * c9 * c12) * c5 + c9 * c11 * c6, - ((c2 * c8 * c12 + c3 * c9) * c5 + - c11 * c8 * c6)) * (180.0 / Math.PI);
		final double lat = Math.asin(c2 * c11 * c5 + c12 * c6) * (180.0 / Math.PI);
		return new LonLat(lon, lat);
	}

	/**
	 * Vincenty's direct method: σ is iterated from the first guess s/(b·A) until successive values
	 * differ by less than 1e-13, with no iteration cap, and the end point is rebuilt from σ. Same
	 * early return as destination.
	 */
	public static LonLat vincentyDestination(LonLat p, double course, double distance) {
		if (Math.abs(distance) < 0.1 || Double.isNaN(course)) {
			return p;
		}
		final GeoPoint start = new GeoPoint(p.lat, p.lon);
		final double a = ellipsoid.semiMajorAxis();
		final double b = ellipsoid.semiMinorAxis();
		final double aSq = a*a;
		final double bSq = b*b;

		final double f = ellipsoid.flattening();

		final double lat0 = MathUtils.toRadians(start.latitude());
		final double al12 = MathUtils.toRadians(course);
		final double cosAl12 = Math.cos(al12);
		final double sinAl12 = Math.sin(al12);

		// Here u1 is the tangent of the reduced latitude, not the angle; cu1 and sinU1 are its
		// cosine and sine.
		final double u1 = (1.0 - f)*Math.tan(lat0);

		final double cu1 = 1.0/Math.sqrt(u1*u1 + 1.0);
		final double sinU1 = u1*cu1;
		final double s = distance;
		final double σ1 = Math.atan2(u1, cosAl12);
		final double sinAlpha = cu1*sinAl12;
		final double cosSqAlpha = 1.0 - sinAlpha*sinAlpha;
		final double uSq = cosSqAlpha*(aSq - bSq)/bSq;
		final double A = 1.0 + (uSq/16384.0)*(4096.0 + uSq*(-768.0 + uSq*(320.0 - 175.0*uSq)));
		final double B = (uSq/1024.0)*(256.0 + uSq*(-128.0 + uSq*(74.0 - 47.0*uSq)));
		double σ;
		double lastσ = s/(b*A);
		while (true) {
		 final double cos2σm = Math.cos(2.0*σ1 + lastσ);
		 final double cos2σmSq = cos2σm*cos2σm;
		 final double sinσ = Math.sin(lastσ);
		 final double cosσ = Math.cos(lastσ);
		 final double deltaσ = B*sinσ*(cos2σm +
		   (B/4.0)*(cosσ*(-1.0 + 2.0*cos2σmSq) -
		   (-3.0 + 4.0*cos2σmSq)*((-3.0 + 4.0*sinσ*sinσ)*((B/6.0)*cos2σm))));
		 σ = s/(b*A) + deltaσ;
		 if (Math.abs(σ - lastσ) < 1e-13) {
		  break;
		 }
		 lastσ = σ;
		}
		final double cos2σm = Math.cos(2.0*σ1 + σ);
		final double sinσ = Math.sin(σ);
		final double cosσ = Math.cos(σ);
		//  Transform points to latitude/longitude
		final double u2 = sinU1*sinσ - cu1*cosσ*cosAl12;
		final double lat2 = Math.atan2(sinU1*cosσ + cu1*sinσ*cosAl12, (1.0 - f)*Math.sqrt(Math.pow(sinAlpha, 2) + u2*u2));
		final double lambda = Math.atan2(sinσ*sinAl12, cu1*cosσ - sinU1*sinσ*cosAl12);
		final double C = (f/16.0)*cosSqAlpha*(4.0 + f*(4.0 - 3.0*cosSqAlpha));
		final double L = lambda - (1.0 - C)*f*sinAlpha*(σ + C*sinσ*(cos2σm + C*cosσ*(-1.0 + 2.0*cos2σm*cos2σm)));
		// The longitude offset is added in degrees to the start longitude without wrapping before
		// GeoPoint receives it.
		double lon2 = L/(Math.PI / 180) + start.longitude();
		double lat = lat2/(Math.PI / 180);
		final GeoPoint gp = new GeoPoint(lat, lon2);

		return new LonLat(gp.longitude(), gp.latitude());
	}

	// Conversions, wrappers
	
	public static double xToLon(double x) {
		return x * 360.0 - 180.0;
	}

	/**
	 * Inverse of latToMercatorY: y = 0 is the north edge, 0.5 the equator, 1 the south edge.
	 */
	public static double mercatorYToLat(double y) {
		return ((-Math.PI/2.0) + 2.0 * Math.atan(Math.exp(Math.PI - (y * 2.0 * Math.PI)))) * 180.0 / Math.PI;
	}

	public static double latToMercatorY(double lat) {
		return (1.0 - Math.log(Math.tan((lat * Math.PI) / 360.0 + Math.PI / 4.0)) / Math.PI) / 2.0;
	}

	/**
	 * Maps degrees to unit x in [0, 1); e.g. 190 gives r = 370/360, wrapped to about 0.0278, the
	 * same as -170. Both -180 and 180 map to 0.
	 */
	public static double wrapX(double x) {
        double r = (x + 180.0) / 360.0;
        return ((r >= 0 && r < 1.0) ? r : r - Math.floor(r));
	}
		
	// Misc. 

	public static double segmentDistanceSquared(double mXscale, double px1, double py1, double px2, double py2, double px3, double py3) {
		// meters per degree on a 6371 km sphere
		final double scale = 111_194.92664455874;
		final double xScale = mXscale * scale;
		double dx2 = (px2 - px1) * xScale;
		double dx3 = (px3 - px1) * xScale;
		double dy2 = (py2 - py1) * scale;
		double dy3 = (py3 - py1) * scale;
		// Squared meters from p3 to segment p1–p2: a near-zero length or a projection before p1
		// (dot ≤ 0) gives the distance to p1, a projection inside the segment gives cross²/len,
		// and otherwise the distance to p2.
		double len = dy2*dy2 + dx2*dx2;
		if (len < 1e-12)
			return dy3*dy3 + dx3*dx3;
		double dot = dy2*dy3 + dx2*dx3;
		if (dot <= 0)
			return dy3*dy3 + dx3*dx3;
		if (dot < len) {
			// perpendicular distance to the segment
			double cross = dx2*dy3 - dy2*dx3;
			return cross*cross/len;
		}
		double ex = dx3 - dx2;
		double ey = dy3 - dy2;
		return ey*ey + ex*ex;
	}

	// Result is in unit Mercator x (fraction of the full circle) at the given latitude
	public static double metersToLonDegrees(double lat, double meters) {
		// Divides by the circle length at that latitude; e.g. 1000 m at the equator gives about
		// 2.5e-5.
		return meters / (Math.cos(lat * Math.PI / 180.0) * 40_030_173.59204114);
	}

}
