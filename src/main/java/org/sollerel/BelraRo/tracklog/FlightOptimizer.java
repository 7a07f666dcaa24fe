/*
 * Finds the best-scoring triangles and free-distance routes in a recorded lon/lat track and stores
 * them in a shared TriangleRouteSolver. run takes a snapshot of the TrackBuffer under its lock. It
 * reduces the track to at most 150 points by repeated farthest-point splitting, then fills a
 * packed table of pairwise haversine distances indexed by pairIndex. From that table it derives
 * the shortest closing pair around each vertex range and scores closed triangles, free triangles
 * and multi-leg open distances. It overwrites a stored record only when the new value beats it,
 * and resetResult clears the records to NaN so the next run starts empty.
 */
package org.sollerel.BelraRo.tracklog;

import android.os.SystemClock;

import geodesy.Geodesy;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

public final class FlightOptimizer implements Runnable {
    public final TrackBuffer buffer;
    /**
     * Sorted track indices of the kept key points; after downsampling, q[0] is the first track
     * point and q[29] the last.
     */
    public final int[] q;
    /**
     * For each segment j, which runs between q[j] and q[j+1], this holds the index of the interior
     * track point farthest from it, or -1 when the segment has no interior point left.
     */
    public final int[] IS_USED;
    /**
     * Squared segment distance of that farthest point, compared only against other entries of this
     * array.
     */
    public final double[] dist;
    /**
     * Working track of up to 150 lon/lat pairs, with point i at [2i] and [2i+1]; count says how
     * many are filled.
     */
    public final double[] pts;
    /**
     * One distance per unordered pair of the 150 points (150 * 149 / 2 = 11175), at the slot given
     * by pairIndex.
     */
    public final double[] distBetween;
    /**
     * Two ints per pair slot, at 2*idx and 2*idx+1, naming the point pair whose distance m holds
     * at idx.
     */
    public final int[] BEST;
    public final double[] m;
    /**
     * Scratch for the free-distance pass, holding one best chain length per point.
     */
    public final double[] chosen;
    /**
     * Records persist across runs and serve as the baselines a later run must beat.
     */
    public final TriangleRouteSolver result;
    public int count;

    public FlightOptimizer(TrackBuffer trackBuffer) {
        this.buffer = trackBuffer;
        this.q = new int[30];
        this.IS_USED = new int[29];
        this.dist = new double[29];
        this.pts = new double[300];
        this.distBetween = new double[11175];
        this.BEST = new int[22350];
        this.m = new double[11175];
        this.chosen = new double[150];
        this.LAST = new int[600];
        this.result = new TriangleRouteSolver();
    }

    // Picks the point among pts[0..lastIndex] nearest to the third triangle vertex
    public static void snapClosingPoint(double[] pts, int lastIndex, double[] triangle) {
        // triangle holds lon/lat pairs and needs at least eight entries; the result goes to [6]
        // and [7]. lastIndex is inclusive, so 0 checks pts[0] alone, and the strict comparison
        // keeps the earliest point on ties.
        double lon = triangle[4];
        double lat = triangle[5];
        double best = Geodesy.haversineDistance(lon, lat, pts[0], pts[1]);
        triangle[6] = pts[0];
        triangle[7] = pts[1];
        for (int i = 1; i <= lastIndex; i++) {
            double d = Geodesy.haversineDistance(lon, lat, pts[i * 2], pts[i * 2 + 1]);
            if (d < best) {
                triangle[6] = pts[i * 2];
                triangle[7] = pts[i * 2 + 1];
                best = d;
            }
        }
    }

    // Finds farthest point between points[q[i]] and points[q[i+1]]
    public static void findFarthest(double[] pts, int[] q, int[] farthestIdx, double[] farthestDist, int i) {
        // Reads the track indices at q[i] and q[i+1]; only points strictly between them are
        // candidates.
        double lon1 = pts[q[i] * 2];
        double lat1 = pts[q[i] * 2 + 1];
        double lon2 = pts[q[i + 1] * 2];
        double lat2 = pts[q[i + 1] * 2 + 1];
        // Cosine of the mean latitude converted from degrees: (lat1 + lat2) * PI / 360 is half the
        // sum in radians, so latitudes 44 and 48 give cos(46°).
        double factor = Math.cos((lat1 + lat2) * Math.PI / 360.0);
        int end = q[i + 1];
        int start = q[i] + 1;
        double bestDist = -1.0;
        int bestIdx = -1;
        for (int k = start; k < end; k++) {
            double currentDist = Geodesy.segmentDistanceSquared(
                    factor, lon1, lat1, lon2, lat2,
                    pts[k * 2], pts[k * 2 + 1]
            );
            // The first candidate is always taken; later ones need a strictly larger distance, so
            // ties keep the lower index.
            if (bestIdx < 0 || currentDist > bestDist) {
                bestDist = currentDist;
                bestIdx = k;
            }
        }
        // Adjacent indices leave the loop empty and store -1 and -1.0, which run reads as a
        // segment with nothing left to split.
        farthestIdx[i] = bestIdx;
        farthestDist[i] = bestDist;
    }

    /**
     * Returns the solver to its empty state. run reads each NaN record as a baseline of -1, so any
     * result found afterwards replaces it, and the six cached cursors are invalidated as well.
     */
    public final void resetResult() {
        TriangleRouteSolver result = this.result;
        result.lastUpdate = -1L;
        result.leftBest = Float.NaN;
        result.rightBest = Float.NaN;
        result.leftTotal = Float.NaN;
        result.rightTotal = Float.NaN;
        result.bestTotal = Float.NaN;
        result.rightLift = Float.NaN;
        result.leftSink = Float.NaN;
        result.totalDistance = Float.NaN;
        for (int i = 0; i < 6; i++) {
            PathCursor cur = result.legCache[i];
            cur.valid = false;
            cur.projValid = false;
            cur.sideValid = false;
        }
    }
    
    /**
     * Back-pointers of the free-distance pass. Row r = fpt - 2 (four rows of 150) holds, for each
     * end point l, the predecessor k chosen in round fpt.
     */
    public final int[] LAST;
    
    @Override
    public final void run() {
        double[] pts;
        int npoints;
        long buflast;
        // Takes the array reference, point count and time under the same lock that addPoint and
        // growBuffer hold; later steps read only the first npoints pairs of this array.
        synchronized (buffer) {
            TrackBuffer buf = buffer;
            pts = buf.points;
            npoints = buf.size;
            buflast = buf.lastTime;
        }
        // Start time for the duration logged at the end.
        long startElapsedRealtime = SystemClock.elapsedRealtime();

        /*
         * Downsampling
         */
        double[] jsPts = this.pts;
        // Thirty or fewer points are used unchanged, so count equals npoints here.
        if (npoints <= 30) {
            System.arraycopy(pts, 0, jsPts, 0, npoints * 2);
            this.count = npoints;
        } else {
            // Longer tracks keep 30 key points, chosen by repeatedly splitting the segment whose
            // farthest interior point lies farthest, and are then padded out to 150 points.
            int[] processedFlags = IS_USED;
            double[] indexMaxDist = dist;
            int[] q = this.q;
            q[0] = 0; // first index
            // q starts with the two end points forming one segment; lastIndex later scales the
            // output slots.
            int lastIndex = q[1] = npoints - 1; // last index

            // Initial calculation for the first segment
            findFarthest(pts, q, processedFlags, indexMaxDist, 0);

            // Main loop to find the remaining 28 points
            for (int i = 2; i < 30; i++) {
                // In round i, q holds i indices and i - 1 segments. With npoints of at least 31
                // there are at least 29 interior points and at most 27 already taken, so some
                // segment still has a candidate and bestIndexInQ ends non-negative.
                int bestIndexInQ = -1;
                double maxDist = -1.0;

                // Find the segment with the furthest point among the available candidates
                for (int j = 0; j < i - 1; j++) { // q has i elements, so i - 1 segments
                    // Segments flagged -1 are skipped; on equal distances the earlier segment is
                    // kept.
                    if (processedFlags[j] >= 0 && (bestIndexInQ < 0 || maxDist < indexMaxDist[j])) {
                        maxDist = indexMaxDist[j];
                        bestIndexInQ = j;
                    }
                }

                // Insert the new point into the sorted list q
                q[i] = q[i - 1];
                // Shifts q, the flags and the distances of the segments after the chosen one up by
                // one slot, opening room at bestIndexInQ + 1; q[i] = q[i - 1] has already copied
                // the last end point.
                for (int l = i - 1; l > bestIndexInQ + 1; l--) {
                    q[l] = q[l - 1];
                    processedFlags[l] = processedFlags[l - 1];
                    indexMaxDist[l] = indexMaxDist[l - 1];
                }
                // The farthest point of the split segment becomes the new key point between its
                // two ends.
                q[bestIndexInQ + 1] = processedFlags[bestIndexInQ];

                // Calculate the farthest points for the two new sub-segments
                findFarthest(pts, q, processedFlags, indexMaxDist, bestIndexInQ);
                // Only the two halves need recomputing, because every other segment kept its end
                // points and its stored farthest point.
                findFarthest(pts, q, processedFlags, indexMaxDist, bestIndexInQ + 1);
            }

            // Copying the resulting simplified points, filling gaps evenly
            int npfill_out = 0;
            // Each key point q[i] lands at output slot q[i] * 149 / lastIndex, and the slots up to
            // the next key point are filled with track points spaced evenly between the two.
            for (int i = 0; i < 29; i++) {
                int ibegin = q[i];
                int iend = q[i + 1];
                jsPts[npfill_out * 2] = pts[ibegin * 2];
                jsPts[npfill_out * 2 + 1] = pts[ibegin * 2 + 1];
                // Example: lastIndex 299, q[i] 0 and q[i+1] 100 give npfill_new = 14900 / 299 =
                // 49, so slots 1 to 48 are filled here and slot 49 receives q[i+1] in the next
                // round.
                int npfill_new = iend * 149 / lastIndex;
                for (int j = npfill_out + 1; j < npfill_new; j++) {
                    // Continuing the example, slot j = 1 maps to track index 1 * 100 / 49 + 0 = 2.
                    // The loop does not run when npfill_new is at most npfill_out + 1, so the
                    // divisor is never zero.
                    int jpskip = (j - npfill_out) * (q[i + 1] - q[i]) / (npfill_new - npfill_out) + q[i];
                    jsPts[j * 2] = pts[jpskip * 2];
                    jsPts[j * 2 + 1] = pts[jpskip * 2 + 1];
                }
                npfill_out = npfill_new;
            }
            // The last segment stops at slot 148, so slot 149 gets the final key point, which is
            // the last track point.
            jsPts[298] = pts[q[29] * 2];
            jsPts[299] = pts[q[29] * 2 + 1];
            this.count = 150;
        }

        // Allowed closing distance, either relative (percent of the triangle) or absolute
        boolean relative = AppConfig.isTriangleClosingRelative();
        double closing = AppConfig.getTriangleClosing();
        // Exactly one slack is nonzero. A relative closing of 5 gives relSlack 0.05, which allows
        // a gap of 5% of the perimeter; an absolute closing allows a fixed gap in the units
        // haversineDistance returns.
        double absSlack = relative ? 0.0 : closing;
        double relSlack;
        if (relative) {
            relSlack = closing / 100.0;
        } else {
            relSlack = 0.0;
        }

        int npfill = count;
        double sum_pts_lat = 0.0;
        for (int i = 0; i < npfill; i++) {
            sum_pts_lat += jsPts[i * 2 + 1];
        }
        Math.cos(sum_pts_lat * 180.0 / (npfill * Math.PI));

        // Initialize distances
        double[] distBetween = this.distBetween;
        // Fills each pair i < j once; the diagonal and the lower half are never stored.
        for (int i = 0; i < npfill; i++) {
            for (int j = i + 1; j < npfill; j++) {
                int idxDb = pairIndex(npfill, i, j);
                distBetween[idxDb] = Geodesy.haversineDistance(
                        jsPts[i * 2], jsPts[i * 2 + 1],
                        jsPts[j * 2], jsPts[j * 2 + 1]
                );
            }
        }

        /*
         * Shortest pair distance m[i,j] over all pairs i' <= i < j <= j', with the pair in BEST
         */
        int[] BEST = this.BEST;
        double[] m = this.m;
        // m[i,j] = min(distBetween[i,j], m[i-1,j], m[i,j+1]). Rows go up in i and columns go down
        // from the last point, so both neighbours are already filled when read, and BEST follows
        // whichever value wins.
        for (int i = 0; i < npfill; i++) {
            int left = npfill - 1;
            for (int j = left; j > i; j--) {
                int idx_ij = pairIndex(npfill, i, j);
                double cost_ij = distBetween[idx_ij];

                // Row 0 has no i - 1 neighbour, and its column n - 1 is the starting cell.
                if (i == 0) {
                    if (j == left) {
                        m[idx_ij] = cost_ij;
                        BEST[2 * idx_ij] = i;
                        BEST[2 * idx_ij + 1] = j;
                    } else {
                        int idx_ij1 = pairIndex(npfill, i, j + 1);
                        double cost_ij1 = m[idx_ij1];
                        if (cost_ij < cost_ij1) {
                            m[idx_ij] = cost_ij;
                            BEST[2 * idx_ij] = i;
                            BEST[2 * idx_ij + 1] = j;
                        } else {
                            m[idx_ij] = cost_ij1;
                            // Copy the best pair for j+1
                            BEST[2 * idx_ij] = BEST[2 * idx_ij1];
                            BEST[2 * idx_ij + 1] = BEST[2 * idx_ij1 + 1];
                        }
                    }
                } else {
                    // For i > 0 the last column has no j + 1 neighbour, so only the row above is
                    // compared.
                    int idx_i1_j = pairIndex(npfill, i - 1, j);
                    if (j == left) {
                        double cost_i1_j = m[idx_i1_j];
                        if (cost_ij < cost_i1_j) {
                            m[idx_ij] = cost_ij;
                            BEST[2 * idx_ij] = i;
                            BEST[2 * idx_ij + 1] = j;
                        } else {
                            m[idx_ij] = cost_i1_j;
                            BEST[2 * idx_ij] = BEST[2 * idx_i1_j];
                            BEST[2 * idx_ij + 1] = BEST[2 * idx_i1_j + 1];
                        }

                    } else {
                        int idx_i_j1 = pairIndex(npfill, i, j + 1);

                        double cost_i1_j = m[idx_i1_j];
                        double cost_i_j1 = m[idx_i_j1];

                        // The pair itself wins only when it is strictly shorter than both
                        // neighbours; otherwise the smaller neighbour wins, with ties going to the
                        // row above.
                        if (cost_ij < cost_i1_j && cost_ij < cost_i_j1) {
                            m[idx_ij] = cost_ij;
                            BEST[2 * idx_ij] = i;
                            BEST[2 * idx_ij + 1] = j;
                        } else if (cost_i1_j > cost_i_j1) {
                            m[idx_ij] = cost_i_j1;
                            BEST[2 * idx_ij] = BEST[2 * idx_i_j1];
                            BEST[2 * idx_ij + 1] = BEST[2 * idx_i_j1 + 1];
                        } else {
                            m[idx_ij] = cost_i1_j;
                            BEST[2 * idx_ij] = BEST[2 * idx_i1_j];
                            BEST[2 * idx_ij + 1] = BEST[2 * idx_i1_j + 1];
                        }
                    }
                }
            }
        }

        /*
         * Closed triangles (distance minus closing distance)
         */
        TriangleRouteSolver result = this.result;
        // Baselines come from the records of earlier runs, with NaN meaning none, so stored
        // closed-triangle scores only rise until resetResult.
        double triangle_e_max = Double.isNaN(result.bestTotal) ? -1.0 : result.bestTotal;
        double FAITri_max;
        if (Double.isNaN(result.rightTotal)) {
            FAITri_max = -1.0;
        } else {
            FAITri_max = result.rightTotal;
        }
        double FAITri_max_e_rel = Double.isNaN(result.rightLift) ? -1.0 : result.rightLift;
        boolean FAITri_update = false;
        boolean triangle_update = false;
        boolean FAITri_update_e_rel = false;
        // Tries every triple i < j < k of the working points, which is 551,300 triples for 150
        // points.
        for (int i = 0; i < npfill; i++) {
            for (int j = i + 1; j < npfill; j++) {
                double ds1 = distBetween[pairIndex(npfill, i, j)];
                for (int k = j + 1; k < npfill; k++) {
                    int idx_ik = pairIndex(npfill, i, k);
                    double ds2 = distBetween[pairIndex(npfill, j, k)];
                    double ds3 = distBetween[idx_ik];
                    double dist = ds1 + ds2 + ds3;

                    // All three closed records are tried only for triples whose perimeter beats
                    // the current best FAI closed score, and that score rises as the loop runs.
                    if (dist > FAITri_max) {
                        // For a perimeter of 30000 every leg must reach 8400, so legs of 9000,
                        // 10000 and 11000 pass while 8000, 11000 and 11000 do not.
                        double minLeg = dist * 0.28;
                        // m[i,k] is the shortest hop from a point at or before vertex i to a point
                        // at or after vertex k, which is the closing gap; a triangle scores its
                        // perimeter minus that gap.
                        double water_dist = m[idx_ik];
                        // Closing distance within the allowed tolerance
                        if (water_dist <= relSlack * dist + absSlack) {
                            // FAI rule: every leg at least 28% of the total
                            if (ds1 >= minLeg && ds2 >= minLeg && ds3 >= minLeg) {
                                // A perimeter of 30000 with a gap of 1200 scores 28800, and a
                                // higher score replaces the FAI closed record.
                                if (dist - water_dist > FAITri_max) {
                                    // rightLegs holds the closing pair taken from BEST in [0..3],
                                    // then vertices i, j and k in [4..9].
                                    double[] tpts = result.rightLegs;
                                    int idxOri = idx_ik * 2;
                                    tpts[0] = jsPts[BEST[idxOri] * 2 + 0];
                                    tpts[1] = jsPts[BEST[idxOri] * 2 + 1];
                                    tpts[2] = jsPts[BEST[idxOri + 1] * 2 + 0];
                                    tpts[3] = jsPts[BEST[idxOri + 1] * 2 + 1];

                                    tpts[4] = jsPts[i * 2 + 0];
                                    tpts[5] = jsPts[i * 2 + 1];
                                    tpts[6] = jsPts[j * 2 + 0];
                                    tpts[7] = jsPts[j * 2 + 1];
                                    tpts[8] = jsPts[k * 2 + 0];
                                    tpts[9] = jsPts[k * 2 + 1];

                                    FAITri_max = dist - water_dist;
                                    FAITri_update = true;
                                }
                            }
                            // Applies the same scoring and layout, into bestLegs, for any closed
                            // triangle within tolerance, with no leg-length rule.
                            if (dist - water_dist > triangle_e_max) {
                                double[] tpts = result.bestLegs;
                                int idxOri = idx_ik * 2;
                                tpts[0] = jsPts[BEST[idxOri] * 2 + 0];
                                tpts[1] = jsPts[BEST[idxOri] * 2 + 1];
                                tpts[2] = jsPts[BEST[idxOri + 1] * 2 + 0];
                                tpts[3] = jsPts[BEST[idxOri + 1] * 2 + 1];

                                tpts[4] = jsPts[i * 2 + 0];
                                tpts[5] = jsPts[i * 2 + 1];
                                tpts[6] = jsPts[j * 2 + 0];
                                tpts[7] = jsPts[j * 2 + 1];
                                tpts[8] = jsPts[k * 2 + 0];
                                tpts[9] = jsPts[k * 2 + 1];

                                triangle_e_max = dist - water_dist;
                                triangle_update = true;
                            }
                        }
                        // rightLift keeps the best perimeter minus gap without the tolerance or
                        // leg checks, and no points are stored for it.
                        if (dist - water_dist > FAITri_max_e_rel) {
                            FAITri_max_e_rel = dist - water_dist;
                            FAITri_update_e_rel = true;
                        }
                    }
                }
            }
        }

        // Records are written back, narrowed to float, only when this run improved them.
        if (FAITri_update) {
            result.rightTotal = (float) FAITri_max;
        }
        if (triangle_update) {
            result.bestTotal = (float) triangle_e_max;
        }
        if (FAITri_update_e_rel) {
            result.rightLift = (float) FAITri_max_e_rel;
        }

        /*
         * Free triangles
         */
        double FD_max;
        // Free triangles ignore the closing gap and score the bare perimeter, again against the
        // previous run's records.
        if (Double.isNaN(result.totalDistance)) {
            FD_max = -1.0;
        } else {
            FD_max = result.totalDistance;
        }
        double FAI_max;
        if (Double.isNaN(result.leftSink)) {
            FAI_max = -1.0;
        } else {
            FAI_max = result.leftSink;
        }
        boolean FAI_update = false;
        boolean FD_update = false;
        int FAI_v1 = -1;
        int FD_v1 = -1;
        for (int i = 0; i < npfill; i++) {                      //equivalent to A vertex of triangle
            for (int j = i + 1; j < npfill; j++) {              //equivalent to B vertex of triangle
                double ds1 = distBetween[pairIndex(npfill, i, j)];
                for (int k = j + 1; k < npfill; k++) {          //equivalent to C vertex of triangle
                    double ds2 = distBetween[pairIndex(npfill, j, k)];
                    double ds3 = distBetween[pairIndex(npfill, i, k)];
                    double dist = ds1 + ds2 + ds3;

                    // Both free records are tried only above the current FAI free best.
                    if (dist > FAI_max) {
                        double minLeg = dist * 0.28;
                        // legPoints gets vertices i, j and k in [0..5]; FAI_v1 keeps i for the
                        // closing-point search.
                        if (ds1 >= minLeg && ds2 >= minLeg && ds3 >= minLeg && dist > FAI_max) {
                            double[] tpts = result.legPoints;
                            tpts[0] = jsPts[i * 2 + 0];
                            tpts[1] = jsPts[i * 2 + 1];
                            tpts[2] = jsPts[j * 2 + 0];
                            tpts[3] = jsPts[j * 2 + 1];
                            tpts[4] = jsPts[k * 2 + 0];
                            tpts[5] = jsPts[k * 2 + 1];

                            FAI_v1 = i;
                            FAI_max = dist;
                            FAI_update = true;
                        }
                        // The free-distance record takes any triangle and stores it the same way
                        // in points.
                        if (dist > FD_max) {
                            double[] tpts = result.points;
                            tpts[0] = jsPts[i * 2 + 0];
                            tpts[1] = jsPts[i * 2 + 1];
                            tpts[2] = jsPts[j * 2 + 0];
                            tpts[3] = jsPts[j * 2 + 1];
                            tpts[4] = jsPts[k * 2 + 0];
                            tpts[5] = jsPts[k * 2 + 1];

                            FD_v1 = i;
                            FD_max = dist;
                            FD_update = true;
                        }
                    }
                }
            }
        }

        if (FAI_update) {
            result.leftSink = (float) FAI_max;
            // The closing point is searched only among points up to the first vertex and is
            // written after the three vertices, at [6] and [7].
            snapClosingPoint(jsPts, FAI_v1, result.legPoints);
        }

        if (FD_update) {
            result.totalDistance = (float) FD_max;
            snapClosingPoint(jsPts, FD_v1, result.points);

            // A new free triangle marks the six cached cursors invalid, so none of them returns a
            // projection or side answer computed before it.
            for (int i = 0; i < 6; i++) {
                PathCursor cur = result.legCache[i];
                cur.valid = false;
                cur.projValid = false;
                cur.sideValid = false;
            }
        }

        /*
         * Free distance with 1, 2 and 4 legs
         */
        double[] p = this.chosen;            // best distance ending at each point
        int[] LAST = this.LAST;              // previous point for each leg count and point

        for (int i = 0; i < npfill; i++) {
            // Zero start values make round fpt = 2 score each point by its single longest leg back
            // to an earlier point.
            p[i] = 0.0;
        }

        // Round fpt links fpt points with fpt - 1 legs, and afterwards p[l] is the longest such
        // chain ending at l. Round 4 is not stored but feeds round 5.
        for (int fpt = 2; fpt <= 5; fpt++) {

            double max_d = -1.0;
            int sink = -1;

            // Going down in l means p[k] for k < l still holds the previous round's value when it
            // is read, so one array serves both rounds; p[0] has no predecessor and becomes -1.
            for (int l = npfill - 1; l >= 0; l--) {
                double best_d = -1.0;
                for (int k = 0; k < l; k++) {
                    double ds = p[k] + distBetween[pairIndex(npfill, k, l)];
                    if (ds > best_d) {
                        LAST[(fpt - 2) * npfill + l] = k;
                        best_d = ds;
                    }
                }
                p[l] = best_d;
                // On equal lengths the higher end point is kept, since l runs downwards.
                if (best_d > max_d) {
                    sink = l;
                    max_d = best_d;
                }
            }

            if (fpt == 2) {
                // Open distance, no turnpoint
                if (max_d >= 0.0 && (Double.isNaN(result.leftBest) || (float) max_d > result.leftBest)) {
                    result.leftBest = (float) max_d;

                    double[] tmpDistances = result.tmpDistances;

                    // tmpDistances holds the start point, found through row 0 of LAST, followed by
                    // the end point.
                    tmpDistances[0] = jsPts[LAST[0 * npfill + sink] * 2 + 0];
                    tmpDistances[1] = jsPts[LAST[0 * npfill + sink] * 2 + 1];
                    tmpDistances[2] = jsPts[sink * 2 + 0];
                    tmpDistances[3] = jsPts[sink * 2 + 1];
                }
            } 
            else if (fpt == 3) {// Distance via one turnpoint

                if (max_d >= 0.0 && (Double.isNaN(result.rightBest) || (float) max_d > result.rightBest)) {
                    result.rightBest = (float) max_d;
                    double[] legDistances = result.legDistances;
                    // Points are stored from the end backwards
                    for (int l = 1; l >= 0; l--) {
                        legDistances[l * 2 + 2] = jsPts[sink * 2 + 0];
                        legDistances[l * 2 + 3] = jsPts[sink * 2 + 1];
                        sink = LAST[l * npfill + sink];
                    }

                    legDistances[0] = jsPts[sink * 2 + 0];
                    legDistances[1] = jsPts[sink * 2 + 1];
                }
            } 
            else if (fpt == 5) {// Distance via three turnpoints

                if (max_d >= 0.0 && (Double.isNaN(result.leftTotal) || (float) max_d > result.leftTotal)) {
                    result.leftTotal = (float) max_d;
                    double[] leftLegs = result.leftLegs;
                    // Points are stored from the end backwards
                    for (int l = 3; l >= 0; l--) {
                        leftLegs[l * 2 + 2] = jsPts[sink * 2 + 0];
                        leftLegs[l * 2 + 3] = jsPts[sink * 2 + 1];
                        sink = LAST[l * npfill + sink];
                    }

                    leftLegs[0] = jsPts[sink * 2 + 0];
                    leftLegs[1] = jsPts[sink * 2 + 1];
                }
            }
        }

        // Remember the buffer time the results were computed from
        this.result.lastUpdate = buflast;

        // Logs the elapsed time and the raw point count before downsampling.
        Logger.logDebugTagged("opti",
                String.format("Opti done in %dms (npoints=%d)",
                        Long.valueOf(SystemClock.elapsedRealtime() - startElapsedRealtime),
                        Integer.valueOf(npoints)));

        // Clearing running lets the next addPoint start a fresh thread for this worker.
        this.buffer.running = false;
    }

    // Index of the pair (i, j), i < j, in a packed triangular table of n points
    public static int pairIndex(int n, int i, int j) {
        // Row i holds the pairs (i, i+1..n-1) with larger j first. For n = 4: (0,3)=0, (0,2)=1,
        // (0,1)=2, (1,3)=3, (1,2)=4, (2,3)=5; for n = 150 the last slot is 11174.
        return i * n - (i + 1) * i / 2 + n - 1 - j;
    }
}
