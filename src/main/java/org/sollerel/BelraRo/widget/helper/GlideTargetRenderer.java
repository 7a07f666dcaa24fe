/*
 * Draws two map markers for the current fix. A filled dot marks the cell found at the glide
 * distance, that is, speed over sink rate averaged over the turnpoint interval. An outlined circle
 * marks the cell at a ground-speed-scaled distance. settings, turnpoint, scaleDistance and
 * baseDistance must be set before drawTarget runs.
 */
package org.sollerel.BelraRo.widget.helper;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.widget.draw.GaugeRenderer;
import geodesy.ChartView;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.TimeIntervalSetting;

/** Helper class that implements glide target rendering for the map widget. */
public final class GlideTargetRenderer {
  public FixProcessor info;
  public TimeIntervalSetting turnpoint;
  public CheckBoxSetting settings;
  public double scaleDistance;
  public double baseDistance;
  public final Paint paint;

  public GlideTargetRenderer(FixProcessor info) {
    this.info = info;
    this.paint = new Paint();
  }

  /**
   * Draws the glide target markers; returns the position and radius of the outlined marker, or null when it is not drawn.
   */
  public final DecayValue drawTarget(Canvas canvas, GaugeRenderer root, ChartView proj, SensorsLocation fix) {
    // When the checkbox is off nothing is drawn and null is returned.
    if (settings.checked) {
      paint.setStrokeWidth(root.strokeUnit * 0.4f);
      double windSpeed = info.speedBuffer.averageAgo(turnpoint.value);
      double slope = info.fixFilter.verticalSpeed(turnpoint.value);
      if (slope < 0 && !Double.isNaN(windSpeed)) {
        // Only negative slopes reach here. For example, 10 and −2 give a distance of 5.
        double distance = -windSpeed / slope;
        LonLat glideTarget = info.flightState.findCell(distance, fix);
        if (glideTarget != null) {
          PlanarPoint tptp = glideTarget.toPlanar();
          float sz = root.strokeUnit * 0.85f;
          float tpx = (float) proj.projectX(tptp), tpy = (float) proj.projectY(tptp);
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(root.colorSecondary);
          canvas.drawCircle(tpx, tpy, sz, paint);
        }
      }

      PressureInfo pi = info.windEstimator.getWind();
      double ld = PlacesPaymentsDb.groundSpeed(fix.getHeading(), baseDistance, pi);
      // Scales scaleDistance by the ground-speed ratio: scaleDistance 1000, ld 500 and
      // baseDistance 2000 give 250.
      double dist2 = scaleDistance * ld / baseDistance;
      LonLat distres = info.flightState.findCell(dist2, fix);
      if (distres != null) {
        PlanarPoint p = distres.toPlanar();
        float sz = root.strokeUnit * 0.65f;
        float x = (float) proj.projectX(p), y = (float) proj.projectY(p);

        // x, y and sz go to the three-argument constructor, which stores them as rate, threshold
        // and value in that order.
        DecayValue indicator = new DecayValue(x, y, sz);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(root.colorSecondary);
        canvas.drawCircle(x, y, sz, paint);
        return indicator;
      }
    }
    // Also reached when no cell is found at dist2, even if the filled dot was drawn.
    return null;
  }
}
