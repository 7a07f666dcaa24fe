/*
 * Estimates wind by fitting a circle to ground velocities. addSample keeps the five latest
 * location samples, spaced at least 2.9 s apart, as velocity vectors. Once five are held,
 * computeWind fits a circle through the middle three and treats its center as the wind vector. A
 * fit counts only if every consecutive pair turns at least 8 deg/s the same way and the radius is
 * within 30% of the expected radius. Accepted centers are blended into windX and windY, with older
 * estimates losing weight over time. getWind returns the stored wind, or the manual wind when
 * AppConfig enables it. setExternalWind overrides the stored wind and raises a flag that
 * consumeChanged reads.
 */
package org.sollerel.BelraRo.info;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

public final class WindEstimator {

    public final WindPoint[] samples = new WindPoint[5];
    public double windY;
    public double windX;
    public double weightSum;
    public double lastTime;
    public boolean changed;
    public PressureInfo result;
    public double direction;
    public double speed;

    public WindEstimator() {
        for (int i = 0; i < 5; i++) samples[i] = new WindPoint();
        reset();
    }

    public synchronized boolean addSample(SensorsLocation loc) {

        // samples[4] is always the newest. The shift below moves contents, not WindPoint objects,
        // so p stays in the last slot.
        WindPoint p = samples[4];

        // Reset the history when time goes backwards or jumps ahead by more than 10 s
        if (p.point != null) {
            if (loc.time < p.point.time || loc.time > p.point.time + 10000) {
                for (int i = 0; i < 5; i++)
                    samples[i].point = null;
            }
        }

        // Keep samples at least 2.9 s apart
        if (p.point != null && loc.time < p.point.time + 2900) return false;

        // Shift samples in the buffer
        for (int i = 0; i < 4; i++) {
            // Contents move down one slot, dropping samples[0], and samples[4] then receives the
            // new location.
            samples[i].point = samples[i+1].point;
            samples[i].x = samples[i+1].x;
            samples[i].y = samples[i+1].y;
        }
        p.point = loc;
        // Velocity comes from the computed speed and bearing in degrees. For example, speed 10 at
        // bearing 90 gives x 10 and y near 0, while bearing 0 gives y -10.
        p.x = loc.speedComputed * Math.sin(loc.bearingComputed * Math.PI / 180);
        p.y = -loc.speedComputed * Math.cos(loc.bearingComputed * Math.PI / 180);

        // All five slots must be filled, which takes five accepted samples since the last history
        // reset.
        if (samples[0].point != null) {
            return computeWind();
        }
        return false;
    }

    public boolean computeWind() {

        WindPoint p0, p1, p2;
        // The circle passes through samples 1 to 3 only; samples 0 and 4 enter only the turn-rate
        // check.
        p0 = this.samples[1];
        p1 = this.samples[2];
        p2 = this.samples[3];

        // ra, rb, rc and sa, sb, sc write the perpendicular bisectors of p0-p1 and p2-p1 as a*x +
        // b*y + c = 0. Each point on a bisector is equally far from both ends of its pair.
        double ra = p0.x - p1.x;
        double rb = p0.y - p1.y;
        double rc = (p0.x + p1.x) / 2 * (p1.x-p0.x) + (p0.y+p1.y)/2 * (p1.y-p0.y);
        double sa = p2.x - p1.x;
        double sb = p2.y - p1.y;
        double sc = (p2.x + p1.x) / 2 * (p1.x-p2.x) + (p2.y+p1.y)/2 * (p1.y-p2.y);
        // d is the determinant of the two lines. When it is near zero the three points are almost
        // collinear and no center can be found.
        double d = ra * sb - rb*sa;

        if (Math.abs(d) < 1e-4) return false;

        // Center of the circle through the three velocity samples
        double cx, cy;
        // Cramer's rule solves both bisector equations, giving the point equally distant from p0,
        // p1 and p2.
        cx = (rb * sc - sb * rc) / d;
        cy = (sa * rc - ra * sc) / d;

        // Turn rate of each sample around the center
        double minSpeed = samples[1].bearingRateTo(cx, cy, samples[0]);
        double maxSpeed = minSpeed;

        for (int i = 2; i < 5; i++) {
            double spd = samples[i].bearingRateTo(cx, cy, samples[i-1]);
            if (spd < minSpeed) minSpeed = spd;
            if (spd > maxSpeed) maxSpeed = spd;
        }

        // If clockwise, swap max/min and invert sign
        if (minSpeed < 0) {
            // Mirrors a clockwise range into a counter-clockwise one; for example, rates -12 and
            // -9 become min 9 and max 12. Mixed signs leave min negative, which fails the next
            // check.
            double t = -minSpeed;
            minSpeed = -maxSpeed;
            maxSpeed = t;
        }

        // Passing means every pair turned at least 8 deg/s in the same direction.
        if (minSpeed < 8) {
            // Not turning fast enough
            return false;
        }


        // Weight the estimate by how close the circle radius is to the expected radius;
        // the weight drops to zero at a 30% deviation.
        double circRadius = Math.sqrt((cx-p1.x)*(cx-p1.x) + (cy-p1.y)*(cy-p1.y));
        double maxWindFactor = 0.85f;
        // The expected radius is 0.85 of AppConfig.gliderSpeed.
        double maxRadius = AppConfig.gliderSpeed() * (float) maxWindFactor;

        // A radius equal to maxRadius gives weight 1, 15% off gives 0.5, and 30% or more gives 0
        // or less.
        double weight = 1 - Math.abs(circRadius / maxRadius - 1) / 0.3;

        // The negated comparison also rejects a NaN weight.
        if (!(weight > 0)) return false;

        // Time since the previous accepted estimate, in units of 90000. The decay a is then about
        // 0.89 after 30000 and 0.37 after 90000.
        double dt = (double) (samples[4].point.time - lastTime) / 90000.0;
        double a = Math.exp(-dt*dt);

        // Earlier estimates lose weight as time passes
        windX = (weight * cx + a * weightSum * windX) / (weight + a*weightSum);
        windY = (weight * cy + a * weightSum * windY) / (weight + a*weightSum);
        weightSum = weight + a*weightSum;

        // Degrees in 0 to 360. A center at x 0, y 5, which is a drift toward bearing 180, gives
        // 360, the direction the wind comes from.
        direction = 180.0f + Math.atan2(windX, -windY) * 180 / Math.PI;
        speed = Math.sqrt(windX* windX + windY* windY);
        lastTime = samples[4].point.time;
        // Clearing result makes getWind build a fresh PressureInfo from the new values on its next
        // call.
        result =  null;
        Logger.logDebugTagged("wind", String.format("WIND COMPUTED: r=%.1fkm/h asd=%.1f, dir=%.0f speed=%.1fkm/h weight=%.2f",
                Math.sqrt((cx-p1.x)*(cx-p1.x) + (cy-p1.y)*(cy-p1.y)) * 3.6,
                maxSpeed-minSpeed,
                direction,
                Math.sqrt(windX* windX + windY* windY) * 3.6,
                weight));

        return true;
    }

    public synchronized PressureInfo getWind() {
        if (result == null) {
            // The cache is filled even when manual wind is enabled; in that case a new
            // PressureInfo from AppConfig is returned on every call instead.
            result = new PressureInfo(direction, speed);
        }
        if (AppConfig.manualWindEnabled.get()) {
            return new PressureInfo(AppConfig.manualWindDirection.get().floatValue(), AppConfig.manualWindSpeed.get().floatValue());
        }
        return result;
    }

    public synchronized void reset() {
        for (int i = 0; i < 5; i++)
            samples[i].point = null;
        windY = 0.0;
        windX = 0.0;
        weightSum = 0;
        // With lastTime and weightSum at 0, the first estimate after a reset gets full weight.
        lastTime = 0;
        result = null;
        direction = 0;
        speed = 0;
    }

    public synchronized void setExternalWind(double dir, double spd) {
        // Values equal to the stored direction and speed are ignored.
        if (dir != direction || spd != speed) {
            if (AppConfig.externalWindReversed.get()) {
                // Reversal adds 180 and wraps; for example, 270 becomes 90 and 200 becomes 20.
                direction = (dir + 180) % 360;
            } else {
                direction = dir;
            }
            speed = spd;
            // changed stays set until consumeChanged reads it.
            changed = true;
            result = null;
            Logger.logDebugTagged("wind", String.format("Setting external wind: dir: %f, speed: %f", direction, speed));
        }
    }

    /**
     * Reads and clears the flag in one synchronized step, so each change is reported to only one
     * caller.
     */
    public synchronized boolean consumeChanged() {
        if (changed) {
            changed = false;
            return true;
        }
        return false;
    }
}
