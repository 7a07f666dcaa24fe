/*
 * Draws the nearest airspaces as stacked bands of text rows. onDraw queries info.getAirspaces with
 * the distance and postponement settings and stops when all five result lists are empty; when a
 * height warning exists, only the first one is drawn across the whole widget. Otherwise it
 * collects up to three BandRenderer objects (the first surrounding, other and nearby airspace),
 * drops some by the near-inside rule, draws each with its position and count, and separates them
 * with red lines. drawAirspace lays out one airspace's rows in a given rectangle, filling chosen
 * rows with drawBands and writing text with drawLabels. The settings fields are created in
 * createDefaultSettings and must exist before drawing.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.Intrinsics;

import app.widget.draw.ColorKind;
import app.widget.draw.GaugeRenderer;
import app.widget.draw.TextFitState;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.info.AirspaceHeightWarning;
import org.sollerel.BelraRo.theme.WhiteEInkTheme;
import org.sollerel.BelraRo.widget.BaseWidget;

import app.widget.settings.CheckBoxSetting;
import app.widget.settings.CollapsibleDivider;
import app.widget.settings.ContactSetting;
import app.widget.settings.PostponedFloorLimitSetting;



public final class WAirspaceProximity extends BaseWidget {
    public static final int[] distanceSteps;
    /**
     * Shared by every label that drawLabels draws, and reset before each one.
     */
    public final TextFitState labelRenderer = new TextFitState();
    public AirspaceDistanceSetting maxDistanceSetting;
    public CheckBoxSetting nearInsideSetting;
    public CheckBoxSetting showOriginalHeightlineSetting;
    public CheckBoxSetting showRecomputedHeightlineSetting;
    public ContactSetting splitDirectionSetting;
    public PostponedFloorLimitSetting postponedFloorSetting;
    public AirspaceDistanceSetting postponedDisplayDistanceSetting;

    static {
        distanceSteps = new int[]{0, 500, 1000, 2000, 3000, 5000, 10000, 15000, 20000, 30000};
    }

    public WAirspaceProximity(Context c) {
        super(c, 20, 12);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        // Each setting field is assigned while the list is built, so onDraw, isColumnSplit and
        // drawAirspace depend on this method having run; the null entries sit between groups of
        // settings.
        var settings = createSettings(true);

        settings.add(null);

        // Default maximum distance for the airspace query is 5000; the postponed display distance
        // below defaults to 1000.
        settings.add(maxDistanceSetting = new AirspaceDistanceSetting("maxDistance", R.string.wAirspaceProximityMaxDistance, 5000));

        settings.add(null);

        // Defaults: near-inside filtering on, original heightline row on, recomputed heightline
        // row off, split direction automatic.
        settings.add(nearInsideSetting = new CheckBoxSetting(R.string.widgetSettingsShowNearInside, 0, "_shownearinside", true));

        settings.add(showOriginalHeightlineSetting = new CheckBoxSetting(R.string.wAirspaceProximityShowOriginalHeighline, 0, "_showoriginalheightline", true));
        settings.add(showRecomputedHeightlineSetting = new CheckBoxSetting(R.string.wAirspaceProximityShowRecomputedHeighline, 0, "_showrecomputedheightline", false));

        settings.add(null);

        settings.add(splitDirectionSetting = new ContactSetting("_splitdirection", R.string.wAirspaceProximitySplitDirection, 0,
                new int[]{R.string.wAirspaceProximitySplitDirectionAuto, R.string.wAirspaceProximitySplitDirectionHorizontally, R.string.wAirspaceProximitySplitDirectionVertically}, SplitDirectionOptions.AUTO));

        settings.add(new CollapsibleDivider(R.string.wsPostponeShowingAirspace));
        settings.add(postponedFloorSetting = new PostponedFloorLimitSetting());
        settings.add(postponedDisplayDistanceSetting = new AirspaceDistanceSetting("postponedDisplayDistance", R.string.wAirspaceProximityPostponeDisplayDistance, 1000));
        return settings;
    }

    // Bounds {left, top, right, bottom} of slice "index" out of "count" equal slices
    public final int[] sliceBounds(int index, int count) {
        int[] bounds;
        // Columns get a 2% margin on each side of every slice; rows use the full width with no
        // margin. Example: width 400 and count 2 give sliceWidth 200 and margin 4, so slice 1 is
        // {204, 0, 396, height}. Integer division leaves any remainder pixels unused at the right
        // or bottom.
        if (isColumnSplit()) {
            int sliceWidth = getWidth() / count;
            int margin = sliceWidth * 2 / 100;
            bounds = new int[]{index * sliceWidth + margin, 0, (index + 1) * sliceWidth - margin, getHeight()};
        } else {
            int sliceHeight = getHeight() / count;
            bounds = new int[]{0, index * sliceHeight, getWidth(), (index + 1) * sliceHeight};
        }
        return bounds;
    }

    public final boolean isColumnSplit() {
        Object direction = splitDirectionSetting.name2;
        // AUTO splits into columns when the view is wider than it is tall; otherwise only VERTICAL
        // gives columns and any other choice gives rows.
        return direction == SplitDirectionOptions.AUTO ? getWidth() > getHeight() : direction == SplitDirectionOptions.VERTICAL;
    }

    public final void drawLabels(Canvas canvas, GaugeRenderer theme, int left, int top, int right, int bottom, List<ColorKind> colors, List<String> labels) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Every label gets an equal row of (bottom - top) / labels.size() pixels, so labels must
        // not be empty, and colors is read at the same index, so it needs at least as many entries
        // as labels.
        int heightStep = (bottom - top) / labels.size();
        int index = 0;
        for (String containerText : labels) {
            int pos = index + 1;
            // The negative-index branch is reached only if the counter overflows, and then throws.
            if (index >= 0) {
                labelRenderer.reset();
                theme.drawFittedText(canvas, left, top + (index * heightStep), right, top + (pos * heightStep), labelRenderer, 0, 0, colors.get(index), new String[]{containerText}, 1);
                index = pos;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
    }


    public static void drawBands(Canvas canvas, Paint paint, int bandCount, ArrayList<Integer> selectedIndices, int boundsX, int boundsY, int boundsR, int boundsB) {
        // Rows are the slice height split into bandCount equal parts, and each selected index
        // fills its full-width row. Example: 120 px and 6 rows give 20 px rows, so index 2 fills y
        // 40 to 60.
        int bandHeight = (boundsB - boundsY) / bandCount;
        Iterator indexIterator = selectedIndices.iterator();

        while (indexIterator.hasNext()) {
            int band = (Integer) indexIterator.next();
            int bandY = band * bandHeight + boundsY;
            canvas.drawRect((float) boundsX, (float) bandY, (float) boundsR, (float) (bandY + bandHeight), paint);
        }
    }

    public final void drawAirspace(DrawType drawType, AirspaceHeightWarning airspace, Canvas canvas, GaugeRenderer dc, int[] rect) {
        // Rows are, in order: the short name, optionally the original "upper - lower" limits,
        // optionally the recomputed heightline, then the texts from
        // AirspaceProximityText.horizontal and .vertical; textList2 holds them all.
        String upperBound = AirspaceProximityText.horizontal(airspace);
        String lowerBound = AirspaceProximityText.vertical(airspace, false);
        Airspace airspaceData = airspace.airspace;

        Collection filterList = (Collection) CollectionsKt.listOf(airspaceData.getShortName());
        boolean showOriginal = showOriginalHeightlineSetting.checked;
        List list = CollectionsKt.plus(filterList, (Iterable) optionalList(new StringBuilder(airspaceData.upperLimit.toString()).append(" - ").append(airspaceData.lowerLimit).toString(), showOriginal));

        boolean showRecomputed = showRecomputedHeightlineSetting.checked;
        List textList = CollectionsKt.plus((Collection) list, (Iterable) optionalList(airspace.recomputedHeightline, showRecomputed));

        List textList2 = CollectionsKt.plus((Collection) textList, (Iterable) CollectionsKt.listOf(new String[]{upperBound, lowerBound}));

        // Fill flags for the last two rows depend on the draw type ordinal: 0 and 1 fill both, 2
        // fills only the last row, 3 fills the next-to-last row only when airspace.position is 2,
        // and any other ordinal throws.
        int ordinal = drawType.ordinal();
        List bandFlags;
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    throw new NoWhenBranchMatchedException();
                }
                bandFlags = CollectionsKt.listOf(new Boolean[]{airspace.position == 2, Boolean.FALSE});
            } else {
                bandFlags = CollectionsKt.listOf(new Boolean[]{Boolean.FALSE, Boolean.TRUE});
            }
        } else {
            bandFlags = CollectionsKt.listOf(new Boolean[]{Boolean.TRUE, Boolean.TRUE});
        }

        Paint solidPaint = dc.solidPaint;
        ColorKind normal = ColorKind.NORMAL;

        // The e-ink theme fills rows with the default text colour and prints filled rows inverted;
        // the leading rows are filled only for INSIDE and GREEN.
        if (dc instanceof WhiteEInkTheme) {
            boolean highlighted = drawType == DrawType.INSIDE || drawType == DrawType.GREEN;
            solidPaint.setColor(dc.getDefaultTextColor());

            Collection flagList = (Collection) CollectionsKt.listOf(highlighted);
            List originalFlags = CollectionsKt.plus(flagList, (Iterable) optionalList(highlighted, showOriginalHeightlineSetting.checked));
            List recomputedFlags = CollectionsKt.plus((Collection) originalFlags, (Iterable) optionalList(highlighted, showRecomputedHeightlineSetting.checked));
            // bandList is built with the same optionalList conditions as the text rows, so its
            // flags line up row for row with textList2. Example: with the original heightline on,
            // recomputed off, leading rows filled and distance flags {false, true}, the flags are
            // {T, T, F, T}, so rows 0, 1 and 3 are filled.
            List bandList = CollectionsKt.plus((Collection) recomputedFlags, (Iterable) bandFlags);

            Iterable indexedFlags = CollectionsKt.withIndex(bandList);
            ArrayList formattedLabel = new ArrayList<>();
            // Keeps the indexes of the true flags, which drawBands turns into filled rows.
            Iterator lowerBound2 = indexedFlags.iterator();

            while (lowerBound2.hasNext()) {
                IndexedValue filterData = (IndexedValue) lowerBound2.next();
                Integer bandIndex = (Boolean) filterData.getValue() ? (Integer) filterData.getIndex() : null;
                if (bandIndex != null) {
                    formattedLabel.add(bandIndex);
                }
            }

            drawBands(canvas, solidPaint, textList2.size(), formattedLabel, rect[0], rect[1], rect[2], rect[3]);
            ArrayList colors = new ArrayList<>(bandList.size());

            // Each row's colour follows its flag: inverted on a filled row, normal otherwise.
            for (Boolean flag : (ArrayList<Boolean>) bandList) {
                colors.add(flag ? ColorKind.INVERTED : normal);
            }

            drawLabels(canvas, dc, rect[0], rect[1], rect[2], rect[3], colors, textList2);
        } else {
            int bandColor;
            // GREEN always uses translucent green; otherwise the airspace level ordinal picks the
            // fill: 0 and 4 blue, 1 purple, 2 orange, 3 red, and any other value throws.
            if (drawType == DrawType.GREEN) {
                bandColor = GaugeRenderer.colorGreenTranslucent;
            } else {
                switch (airspace.level.ordinal()) {
                    case 0:
                    case 4:
                        bandColor = GaugeRenderer.colorBlueTranslucent;
                        break;
                    case 1:
                        bandColor = GaugeRenderer.colorPurpleTranslucent;
                        break;
                    case 2:
                        bandColor = GaugeRenderer.colorOrangeTranslucent;
                        break;
                    case 3:
                        bandColor = GaugeRenderer.colorRedTranslucent;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }

            solidPaint.setColor(bandColor);

            // In coloured themes the name and heightline rows are always filled, the last two rows
            // follow the draw type flags, and every label uses the normal colour.
            Boolean filled = Boolean.TRUE;
            Collection flagList = (Collection) CollectionsKt.listOf(filled);
            List originalFlags = CollectionsKt.plus(flagList, (Iterable) optionalList(filled, showOriginalHeightlineSetting.checked));
            List recomputedFlags = CollectionsKt.plus((Collection) originalFlags, (Iterable) optionalList(filled, showRecomputedHeightlineSetting.checked));
            List bandList = CollectionsKt.plus((Collection) recomputedFlags, (Iterable) bandFlags);

            Iterable indexedFlags = CollectionsKt.withIndex(bandList);
            ArrayList formattedLabel = new ArrayList<>();
            Iterator lowerBound2 = indexedFlags.iterator();

            while (lowerBound2.hasNext()) {
                IndexedValue filterData = (IndexedValue) lowerBound2.next();
                Integer bandIndex = (Boolean) filterData.getValue() ? (Integer) filterData.getIndex() : null;
                if (bandIndex != null) {
                    formattedLabel.add(bandIndex);
                }
            }

            drawBands(canvas, solidPaint, textList2.size(), formattedLabel, rect[0], rect[1], rect[2], rect[3]);
            ArrayList resultContainer = new ArrayList<>(textList2.size());

            for (Object label : textList2) {
                resultContainer.add(normal);
            }

            drawLabels(canvas, dc, rect[0], rect[1], rect[2], rect[3], resultContainer, textList2);
        }

    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Each result list is read only at position 0: one warning, or the first surrounding,
        // other and nearby airspace.
        var result = info.getAirspaces(maxDistanceSetting.value, postponedFloorSetting.value, postponedDisplayDistanceSetting.value);
        // When all five lists are empty the method returns before super.onDraw, so the base
        // drawing is skipped too.
        if (result.surrounding.isEmpty() && result.others.isEmpty() && result.nearby.isEmpty() && result.warnings.isEmpty() && result.inside.isEmpty()) {
            return;
        }

        super.onDraw(canvas);

        if (!((Collection) result.warnings).isEmpty()) {
            // A height warning takes the whole widget, drawn as GREEN in slice 0 of 1, and hides
            // every other band.
            drawAirspace(DrawType.GREEN, (AirspaceHeightWarning) result.warnings.get(0), canvas, style, sliceBounds(0, 1));
            return;
        }

        AirspaceHeightWarning nearAirspace = CollectionsKt.getOrNull(result.surrounding, 0);
        BandRenderer nearBand;
        if (nearAirspace != null) {
            nearBand = new BandRenderer(this, DrawType.INSIDE, nearAirspace);
        } else {
            nearBand = null;
        }
        List emptyList = CollectionsKt.emptyList();
        List drawTypeList;
        if (nearBand != null) {
            drawTypeList = CollectionsKt.listOf(nearBand);
        } else {
            drawTypeList = emptyList;
        }

        // Each candidate is paired with its distance so that the nearest one can be chosen when
        // bands must be dropped.
        Pair[] binVector = new Pair[2];
        AirspaceHeightWarning verticalAirspace = CollectionsKt.getOrNull(result.others, 0);
        if (verticalAirspace != null) {
            binVector[0] = new Pair(verticalAirspace.distance, new BandRenderer(this, DrawType.VERTICAL, verticalAirspace));
        } else {
            binVector[0] = null;
        }
        AirspaceHeightWarning horizontalAirspace = CollectionsKt.getOrNull(result.nearby, 0);
        if (horizontalAirspace != null) {
            binVector[1] = new Pair(horizontalAirspace.distance, new BandRenderer(this, DrawType.HORIZONTAL, horizontalAirspace));
        } else {
            binVector[1] = null;
        }

        var normalBand = new ArrayList<Pair>();

        for (Pair binBand : binVector) {
            if (binBand != null) {
                normalBand.add(binBand);
            }
        }

        List bandList = drawTypeList;
        Collection nearBands = (Collection) drawTypeList;
        // With an inside airspace, if near-inside is off only the inside band is drawn; if it is
        // on, the inside band is followed by the nearer of the two other bands when both exist, or
        // by the single one that exists. Without an inside airspace, every band found is drawn.
        if (!nearBands.isEmpty()) {
            if (nearInsideSetting.checked) {
                if (normalBand.size() > 1) {
                    // keep only the band with the smallest distance
                    Iterator<Pair> it = normalBand.iterator();
                    Pair priority;
                    if (!it.hasNext()) {
                        priority = null;
                    } else {
                        priority = it.next();
                        if (it.hasNext()) {
                            double prevBinRisk = ((Number) priority.getFirst()).doubleValue();
                            do {
                                Pair currentHighestRiskBand = it.next();
                                double nextBinRisk = ((Number) currentHighestRiskBand.getFirst()).doubleValue();
                                // The strict comparison keeps the earlier pair on equal distances,
                                // so the band from result.others wins a tie. Example: distances
                                // 800 and 300 pick the second band.
                                if (Double.compare(prevBinRisk, nextBinRisk) > 0) {
                                    priority = currentHighestRiskBand;
                                    prevBinRisk = nextBinRisk;
                                }
                            } while (it.hasNext());
                        }
                    }

                    BandRenderer df = priority != null ? (BandRenderer) priority.getSecond() : null;
                    bandList = CollectionsKt.plus(nearBands, (Iterable) (df != null ? CollectionsKt.listOf(df) : emptyList));
                } else {
                    ArrayList secondList = new ArrayList<>(normalBand.size());
                    for (Pair band : normalBand) {
                        secondList.add((BandRenderer) band.getSecond());
                    }
                    bandList = CollectionsKt.plus(nearBands, (Iterable) secondList);
                }
            }
        } else {
            ArrayList secondList = new ArrayList<>(normalBand.size());
            bandList = secondList;
            for (Pair band : normalBand) {
                secondList.add((BandRenderer) band.getSecond());
            }
        }
        // Bands are drawn in list order, so an inside band always takes the first slot.
        int index = 0;
        for (BandRenderer band : (List<BandRenderer>) bandList) {
            band.draw(canvas, index++, bandList.size());
        }

        int bandListSize = bandList.size() - 1;
        // Draws size - 1 separators at multiples of the widget size divided by the band count.
        // Example: a width of 300 split into columns with 3 bands puts lines at x 100 and 200.
        for (int drawIndex = 0; drawIndex < bandListSize; ++drawIndex) {
            GaugeRenderer theme = style;

            var bandCount = bandList.size();
            if (bandCount >= 2) {
                var strokePaint = theme.strokePaint;

                // These setters change the theme's own strokePaint object, so the 4 px red stroke
                // stays set after this method returns.
                strokePaint.setStrokeWidth(4f);
                strokePaint.setColor(GaugeRenderer.colorRed);

                if (isColumnSplit()) {
                    var dx = getWidth() / bandCount;
                    float posX = (drawIndex + 1) * dx;
                    canvas.drawLine(posX, 0f, posX, getHeight(), strokePaint);
                } else {
                    var dy = getHeight() / bandCount;
                    float posX = (drawIndex + 1) * dy;
                    canvas.drawLine(0f, posX, getWidth(), posX, strokePaint);
                }
            }
        }
    }

    // One-element list when enabled, otherwise an empty list
    public static List optionalList(Object value, boolean enabled) {
        return enabled ? CollectionsKt.listOf(value) : CollectionsKt.emptyList();
    }

}
