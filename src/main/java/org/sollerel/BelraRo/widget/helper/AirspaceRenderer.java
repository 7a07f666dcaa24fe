/*
 * Draws airspaces onto a map canvas and labels them. draw takes the airspaces found in the view's
 * corner bounds and keeps those valid for the current fix's date range, inside the altitude filter
 * and not of class OTHER. It fills or borders each one and then strokes it through
 * AirspacePathCache, labels the five lowest-altitude boundary points near the view centre, and,
 * when txtLk is set, highlights the airspaces that contain the centre. applyTheme sizes the text
 * and line paints and builds the arrow-dash paint. loadPreferences reads the style mode, fill
 * alpha and altitude-limit settings. Paints taken from root are recoloured for each airspace, so
 * each draw sets its colour before using them.
 */
package org.sollerel.BelraRo.widget.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Typeface;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.sollerel.BelraRo.airspace.xcgson.DateRange;
import app.widget.draw.GaugeRenderer;
import kotlin.Pair;
import geodesy.BoundingBox;
import geodesy.ChartView;
import geodesy.PlanarPoint;
import geodesy.GeoPoint;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.airspace.BoundaryPoint;
import org.sollerel.BelraRo.airspace.Height;
import org.sollerel.BelraRo.airspace.xcgson.DateRanges;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.FillStyle;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.TextStyle;
import org.sollerel.BelraRo.airspace.SpatialIndex;
import java.time.Instant;

/** Helper class that renders airspace boundaries for the map widget. */
public final class AirspaceRenderer {
  /**
   * A one-element array, because drawMessage takes the message as lines; it is shown while the
   * repository reports loading.
   */
  public final String[] loadingText = new String[]{AppConfig.getString(R.string.airspaceActivateLoading)};
  public final TextStyle labelPaint;
  public final TextStyle labelHaloPaint;
  public final TextStyle labelBoldPaint;
  public final TextStyle labelSmallPaint;
  public final Paint linePaint;
  public final AirspaceRepository airspaces;
  /**
   * Assigned only when the constructor gets a non-null argument; draw reads the current fix
   * through it, so it must be set before drawing.
   */
  public FixProcessor info;
  /**
   * Set to lineScale in applyTheme. Normal outlines use 0.2 of it times the stroke unit, and the
   * highlighted airspace uses 0.4.
   */
  public float strokeScale;
  /**
   * Replaced in applyTheme by a paint stamping arrow shapes. It takes the place of
   * root.strokePaint once zoomIndex reaches altitudeLimit with useAltitudeLimit on.
   */
  public Paint dashPaint;
  public boolean useAltitudeLimit;
  public int altitudeLimit;
  public FillStyle styleMode;
  public final Paint borderPaint;
  public final Paint fillPaint;
  /**
   * Alpha from 0 to 255 applied to the fill or border paint after it copies the outline colour; 45
   * until loadPreferences runs.
   */
  public int fillAlpha;

  public AirspaceRenderer(FixProcessor info) {
    labelPaint = new TextStyle();
    labelHaloPaint = new TextStyle();
    labelBoldPaint = new TextStyle();
    labelSmallPaint = new TextStyle();
    linePaint = new Paint();
    strokeScale = 1.0f;
    styleMode = FillStyle.NONE;
    dashPaint = new Paint();
    borderPaint = new Paint();
    fillPaint = new Paint();
    airspaces = AirspaceRepository.getInstance();
    fillAlpha = 45;

    if (info != null) this.info = info;
    // Runs last, so stored settings override the styleMode and fillAlpha defaults set above.
    loadPreferences();
  }

  // Airspace class code that is never drawn.
  private final static int OTHER = 4;

  /**
   * Draws a single airspace using the cached clipped path.
   *
   * @param cache airspace path cache object. Cached clipped drawing paths are expected to be stored here
   * @param clipping whether the canvas is clipped to the airspace path before drawing
   */
  public static void drawAirspace(Canvas canvas, GaugeRenderer root, ChartView proj,
                                  Paint stroke, Airspace aelem, AirspacePathCache cache, boolean clipping) {
    // The save/restore pair keeps a clipPath from limiting any later drawing.
    canvas.save();
    // root.arrowPath is filled and returned only for rotated projections; otherwise the cache
    // returns its own offset path.
    Path p = cache.getPath(proj, aelem, root.arrowPath);

    // A stroke clipped to its own path shows only the half of its width that lies inside the area.
    if (clipping) canvas.clipPath(p);

    canvas.drawPath(p, stroke);
    canvas.restore();
  }

  public final void draw(@NotNull Canvas canvas, @NotNull GaugeRenderer root, long nowMillis,
                         @NotNull DrawState fa, @NotNull ChartView proj, boolean txtLk,
                         int minAlt, int maxAlt, @NotNull AirspacePathCache cache) {
    BoundingBox cb = proj.getCornerBounds();
    SensorsLocation fix = info.getCurrentFix();
    float us = root.strokeUnit;
    final boolean dlA = airspaces.loading;
    // The message is drawn on top, but drawing continues with whatever airspaces are already
    // indexed.
    if (dlA) fa.drawMessage(canvas.getWidth(), canvas.getHeight(), 0, loadingText, labelPaint);
    // This one date range drives the validity filters, the dimmed colours and the activation
    // labels below.
    final DateRange fdr = DateRange.forFix(fix);
    List<Airspace> pretender = new ArrayList<>();
    for (Object o : (Iterable<?>) airspaces.searchBbox(cb)) {
      Airspace a = (Airspace) o;
      if (a.isValidOn(fdr) && AltitudeFilter.matches(fix, minAlt, maxAlt, a) && (a.classCode != OTHER)) {
        pretender.add(a);
      }
    }
    for (Airspace a : pretender) {
      Paint sp;
      // Chooses by FillStyle declaration position: 0 draws only outlines, 1 uses the wide border
      // paint at zoomIndex 19 or more and the fill otherwise, 2 always fills. Reordering the enum
      // changes this mapping.
      switch (styleMode.ordinal()) {
        case 0:
          sp = null;
          break;
        case 1:
          sp = proj.zoomIndex >= 19 ? borderPaint : fillPaint;
          break;
        case 2:
          sp = fillPaint;
          break;
        default:
          throw new NoWhenBranchMatchedException();
      }
      Paint lp = root.strokePaint;
      if (useAltitudeLimit && proj.zoomIndex >= altitudeLimit) {
        lp = dashPaint;
      }
      // For example, strokeScale 1 and stroke unit 4 give a 0.8-pixel line.
      lp.setStrokeWidth(strokeScale * 0.2f * us);
      lp.setColor(!a.isValidAt(fdr.from)
              ? GaugeRenderer.colorDimGray
              : GaugeRenderer.colorForLevel(a.classCode, false));
      if (sp != null) {
        // setColor also sets alpha, so the alpha must be applied after it.
        sp.setColor(lp.getColor());
        sp.setAlpha(fillAlpha);
      }
      Pair<Paint, Paint> styles = new Pair<>(lp, sp);
      @Nullable Paint sf = styles.getSecond();
      if (sf != null) {
        // Only the border paint has stroke style, so borders are clipped to an inner band while
        // fills are not clipped.
        boolean cl = sf.getStyle() == Paint.Style.STROKE;
        drawAirspace(canvas, root, proj, sf, a, cache, cl);
      }

      // Drawn after the fill so the outline stays on top of it.
      drawAirspace(canvas, root, proj, styles.getFirst(), a, cache, false);
    }

    PlanarPoint c = proj.getCenter();
    if (AppConfig.showLabels(proj.zoomIndex, true)) {
      // Boundary points are sorted by ascending altitude. Airspaces with no point within 20000 of
      // the centre give null and are dropped before the limit of five.
      Comparator<Pair<Airspace, BoundaryPoint>> sb = Comparator.comparing(it -> it.getSecond().altitude);
      List<Pair<Airspace, BoundaryPoint>> top5 = pretender.stream().map(a -> {
                BoundaryPoint distres = a.closestPoint(c.x, c.y, 20000);
                return (distres != null) ? new Pair<>(a, distres) : null;
              }).filter(Objects::nonNull)
              .sorted(sb)
              .limit(5)
              .toList();

      for (Pair<Airspace, BoundaryPoint> ad : top5) {
        Airspace a = ad.getFirst();
        BoundaryPoint distres = ad.getSecond();
        // A label is drawn only if its point lies inside the corner bounds and has a positive
        // altitude.
        if (cb.containsXY(distres.position.x, distres.position.y) && distres.altitude > 0) {
          PlanarPoint p = distres.position;
          Paint tp  = linePaint;
          @Nullable DateRanges ds = a.validDates;
          @Nullable DateRange next = (ds == null) ? null : ds.getNextActivation(fdr);
          boolean v2 = false;
          if (next != null) {
            // The window ends 4 hours from now. A second line is added when the next activation
            // starts after the fix's range begins or ends before that window ends.
            Instant stt   = Instant.now().plusSeconds(3600L * (4));
            v2 = next.from.isAfter(fdr.from) || next.to.isBefore(stt);
          }
          if (AppConfig.showLabels(proj.zoomIndex, v2)) {
            String[] lines = v2
                    ? new String[] { String.format("%s-%s", formatLimit(a.lowerLimit), formatLimit(a.upperLimit)), formatActivation(next, fdr) }
                    : new String[] { String.format("%s-%s", formatLimit(a.lowerLimit), formatLimit(a.upperLimit)) };
            fa.drawLabel(p, proj, lines, labelSmallPaint, tp);
          }
        }
      }
    }

    if (txtLk) {
      SpatialIndex tree = airspaces.tree;
      // The index search returns bounding-box candidates at the centre; contains then keeps only
      // the airspaces that actually enclose it.
      Iterable<?> entries = tree.search(c.x, c.y, c.x, c.y);
      ArrayList<Airspace> airNameList = new ArrayList<>();
      for (Object entry : entries) {
        Airspace a = (Airspace) ((SpatialIndex.Entry) entry).value;
        if (a.contains(c.x, c.y)) airNameList.add(a);
      }
      // Sorting before filtering keeps the sorter's order in the displayed list.
      Collections.sort(airNameList, AirspaceRepository.sorter);
      List<Airspace> pa = airNameList.stream().filter(a ->
              (a.classCode != OTHER) && AltitudeFilter.matches(fix, minAlt, maxAlt, a) && a.isValidOn(fdr)
      ).toList();
      if (!pa.isEmpty()) {
        boolean groupActive = pa.size() > 1;
        // Every line starts with the halo style; the line being paged to is then switched to bold.
        List<TextStyle> styles = pa
                .stream()
                .map(it -> labelHaloPaint)
                .collect(Collectors.toCollection(java.util.ArrayList::new));
        final List<String> lk = pa
                .stream()
                .map(Airspace::getDescription)
                .collect(Collectors.toList());

        final long PAGE_INTERVAL = 2_000;
        // Pages through the list every 2 seconds. With nowMillis 7000 and two airspaces, 7000/2000
        // = 3 and 3 % 2 = 1, so the second one is highlighted.
        int idx = (int)(((nowMillis / PAGE_INTERVAL) % pa.size()));
        styles.set(idx, labelBoldPaint);
        Airspace best = pa.get(idx);

        if (groupActive) {
          Paint bp = root.solidPaint;
          bp.setColor(GaugeRenderer.colorGrayTranslucent);
          // With several candidates, the paged one is first drawn with root.solidPaint in
          // translucent gray to set it apart.
          drawAirspace(canvas, root, proj, bp, best, cache, false);
        }
        Paint bp = root.strokePaint;
        bp.setColor(
                best.isValidAt(fdr.from)
                        ? GaugeRenderer.colorForLevel(best.classCode, true)
                        : GaugeRenderer.colorDarkGray);
        // Twice the width of the normal outlines drawn above.
        bp.setStrokeWidth(strokeScale * 0.4f * us);
        drawAirspace(canvas, root, proj, bp, best, cache, false);

        PlanarPoint bpc = proj.getCenter();
        // The text block is anchored at the projected view centre, with one line and one style per
        // candidate.
        fa.drawTextBlock((int) proj.projectX(bpc),
                (int) proj.projectY(bpc),
                18, -1, (String[]) lk.toArray(new String[0]), null, (TextStyle[]) styles.toArray(new TextStyle[0]), null, true);
      }
    }
  }

  /**
   * Returns "start→" when the activation begins after the fix range starts. Otherwise it returns
   * "→24:00" when it ends after the range ends, else "→end", with times in AppConfig.timeZone.
   */
  private static String formatActivation(DateRange upcomingActivation, DateRange fdr) {
    Instant tf = upcomingActivation.from;
    Instant tt = upcomingActivation.to;

    if (tf.isAfter(fdr.from)) {
      String from = tf
              .atZone(AppConfig.timeZone)
              .format(DateRange.timeFormatter);
      return from + "→";
    } else {
      if (tt.isAfter(fdr.to)) {
        return "→24:00";
      }
      String to = tt
              .atZone(AppConfig.timeZone)
              .format(DateRange.timeFormatter);
      return "→" + to;
    }
  }

  /**
   * Format an altitude limit for display; limits above 4500 are shown as infinity.
   */
  public static String formatLimit(Height alt) {
    // Compares the limit converted to meters, so 4500 m itself is still printed in full.
    return alt.limitMeters() > 4500 ? "∞" : alt.toString();
  }

  /**
   * Reload airspace-related settings.
   */
  public final void loadPreferences() {
    // The settings are cast directly, so a stored value of another type fails here with
    // ClassCastException.
    useAltitudeLimit = (Boolean) AppConfig.maxAirspaceAltitudeUseDefault.get();
    altitudeLimit = ((Number) AppConfig.maxAirspaceAltitude.get()).intValue();
    styleMode = (FillStyle) AppConfig.airspaceFillStyle.get();
    fillAlpha = ((Number) AppConfig.airspaceFillAlpha.get()).intValue();
  }

  /** Calculate colors, sizes etc. based on current theme settings. */
  public final void applyTheme(@NotNull GaugeRenderer root, float textScale, float lineScale) {
    float us = root.strokeUnit;
    int textColor = root.getTextColor(-1);
    int bgColor = root.getContrastColor(-1);
    strokeScale = lineScale;
    labelPaint.setOutlinedStyle(
            Typeface.DEFAULT,
            2.5f * us * textScale,
            textColor,
            bgColor
    );
    // ANDing with 0xa0ffffff keeps the RGB and, for an opaque colour, leaves alpha 0xa0;
    // 0x40ffffff likewise leaves 0x40 for the background.
    labelHaloPaint.setOutlinedStyle(
            Typeface.DEFAULT_BOLD,
            2.5f * us * textScale,
            0xa0ffffff & root.colorSecondary,
            0x40ffffff & root.colorPrimary);
    labelBoldPaint.setOutlinedStyle(
            Typeface.DEFAULT_BOLD,
            2.5f * us * textScale,
            root.colorSecondary,
            root.colorPrimary
    );
    int boldTextColor = root.getSimpleColor();
    int boldTextBackground = root.getRedColor();
    labelSmallPaint.setOutlinedStyle(Typeface.DEFAULT, 2.1f * us * textScale, boldTextColor, boldTextBackground);
    linePaint.setColor(boldTextColor);
    linePaint.setStrokeWidth(1f);
    float width = lineScale;
    // Arrow length is max(lineScale, 2) times the stroke unit, truncated; lineScale 1 and stroke
    // unit 4 give 8.
    float len = (int) (((width < 2) ? 2 : width) * us); // length
    // Arrow-shaped stamp used for the dashed airspace border.
    Path arrow = new Path();
    // For length 8, up = 4 and step = 1, giving a closed chevron through (-4,0), (-1,1), (0,4),
    // (1,1), (4,0).
    float up = len / 2;
    float step = len / 8;

    float x = 0;
    arrow.moveTo(x - up, 0);
    arrow.lineTo(x - step, step);
    arrow.lineTo(x, up);
    arrow.lineTo(x + step, step);
    arrow.lineTo(x + up, 0);
    arrow.close();
    Paint lp = new Paint();
    lp.setStyle(Paint.Style.STROKE);
    lp.setAntiAlias(true);
    float density = 10;	// divisor for the spacing between consecutive arrows
    // Advance = len − len/10, so for length 8 the stamps are 7.2 apart and the 8-wide arrows
    // overlap by 0.8. MORPH bends each stamp along the path.
    float spacing = len - len / density;
    Path arrowLeft = arrow;
    PathDashPathEffect pathEffect = new PathDashPathEffect(arrowLeft, spacing, 0, PathDashPathEffect.Style.MORPH);
    lp.setPathEffect(pathEffect);
    dashPaint = lp;
    // Ten stroke units wide; because borders are drawn clipped, only the inner half of that band
    // shows.
    borderPaint.setStrokeWidth(us * 10f);
    borderPaint.setStyle(Paint.Style.STROKE);
    fillPaint.setStyle(Paint.Style.FILL);
  }


}
