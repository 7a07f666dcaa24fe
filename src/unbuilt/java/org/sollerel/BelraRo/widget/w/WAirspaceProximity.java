package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.lifecycle.a1_2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.widget.draw.ColorKind;
import app.widget.draw.GaugeRenderer;
import app.widget.draw.TextFitState;

import functions.BandRenderer;
import functions.Function0;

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

import text.StringUtils;

import tuples.Pair2;

public final class WAirspaceProximity extends BaseWidget {
    public static final int[] distanceSteps;
    public final TextFitState labelRenderer = new TextFitState();
    public ToggleClickListener maxDistanceSetting;
    public CheckBoxSetting nearInsideSetting;
    public CheckBoxSetting showOriginalHeightlineSetting;
    public CheckBoxSetting showRecomputedHeightlineSetting;
    public ContactSetting splitDirectionSetting;
    public PostponedFloorLimitSetting postponedFloorSetting;
    public ToggleClickListener postponedDisplayDistanceSetting;

    static {
        new a1_2();
        distanceSteps = new int[]{0, 500, 1000, 2000, 3000, 5000, 10000, 15000, 20000, 30000};
    }

    public WAirspaceProximity(Context c) {
        super(c, 20, 12);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        var settings = createSettings(true);

        settings.add(null);

        settings.add(maxDistanceSetting = new ToggleClickListener("maxDistance", 0));

        settings.add(null);

        settings.add(nearInsideSetting = new CheckBoxSetting(R.string.widgetSettingsShowNearInside, 0, "_shownearinside", true));

        settings.add(showOriginalHeightlineSetting = new CheckBoxSetting(R.string.wAirspaceProximityShowOriginalHeighline, 0, "_showoriginalheightline", true));
        settings.add(showRecomputedHeightlineSetting = new CheckBoxSetting(R.string.wAirspaceProximityShowRecomputedHeighline, 0, "_showrecomputedheightline", false));

        settings.add(null);

        settings.add(splitDirectionSetting = new ContactSetting("_splitdirection", R.string.wAirspaceProximitySplitDirection, 0,
                new int[]{R.string.wAirspaceProximitySplitDirectionAuto, R.string.wAirspaceProximitySplitDirectionHorizontally, R.string.wAirspaceProximitySplitDirectionVertically}, SplitDirectionOptions.AUTO));

        settings.add(new CollapsibleDivider(R.string.wsPostponeShowingAirspace));
        settings.add(postponedFloorSetting = new PostponedFloorLimitSetting());
        settings.add(postponedDisplayDistanceSetting = new ToggleClickListener("postponedDisplayDistance", 1));
        return settings;
    }

    // Bounds {left, top, right, bottom} of slice "index" out of "count" equal slices
    public final int[] sliceBounds(int index, int count) {
        int[] bounds;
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
        Object direction = splitDirectionSetting.selected;
        return direction == SplitDirectionOptions.AUTO ? getWidth() > getHeight() : direction == SplitDirectionOptions.VERTICAL;
    }

    public final void drawLabels(Canvas canvas, GaugeRenderer theme, int left, int top, int right, int bottom, ArrayList<ColorKind> colors, ArrayList<String> labels) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        int heightStep = (bottom - top) / labels.size();
        int index = 0;
        for (String containerText : labels) {
            int pos = index + 1;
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
        int bandHeight = (boundsB - boundsY) / bandCount;
        Iterator indexIterator = selectedIndices.iterator();

        while (indexIterator.hasNext()) {
            int band = (Integer) indexIterator.next();
            int bandY = band * bandHeight + boundsY;
            canvas.drawRect((float) boundsX, (float) bandY, (float) boundsR, (float) (bandY + bandHeight), paint);
        }
    }

    public final void drawAirspace(DrawType drawType, AirspaceHeightWarning airspace, Canvas canvas, GaugeRenderer dc, int[] rect) {
        String upperBound = a1_2.f(airspace);
        String lowerBound = a1_2.e(airspace, false);
        Airspace airspaceData = airspace.airspace;

        Collection filterList = (Collection) CollectionsKt.listOf(airspaceData.getShortName());
        boolean showOriginal = showOriginalHeightlineSetting.value;
        ArrayList list = kotlin.collections.q_2.Y((Iterable) optionalList(StringUtils.builderOf(airspaceData.upperLimit.toString(), " - ").append(airspaceData.lowerLimit).toString(), showOriginal), filterList);

        boolean showRecomputed = showRecomputedHeightlineSetting.value;
        ArrayList textList = kotlin.collections.q_2.Y((Iterable) optionalList(airspace.recomputedHeightline, showRecomputed), list);

        ArrayList textList2 = kotlin.collections.q_2.Y((Iterable) CollectionsKt.listOf(new String[]{upperBound, lowerBound}), textList);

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

        if (dc instanceof WhiteEInkTheme) {
            boolean highlighted = drawType == DrawType.INSIDE || drawType == DrawType.GREEN;
            solidPaint.setColor(dc.inkColor);

            Collection flagList = (Collection) CollectionsKt.listOf(highlighted);
            ArrayList originalFlags = kotlin.collections.q_2.Y((Iterable) optionalList(highlighted, showOriginalHeightlineSetting.value), flagList);
            ArrayList recomputedFlags = kotlin.collections.q_2.Y((Iterable) optionalList(highlighted, showRecomputedHeightlineSetting.value), originalFlags);
            ArrayList bandList = kotlin.collections.q_2.Y((Iterable) bandFlags, recomputedFlags);

            Function0 indexedFlags = new kotlin.collections.p_2(bandList);
            ArrayList formattedLabel = new ArrayList<>();
            Iterator lowerBound2 = new kotlin.collections.x_2((Iterator) indexedFlags.invoke());

            while (lowerBound2.hasNext()) {
                kotlin.collections.v_2 filterData = (kotlin.collections.v_2) lowerBound2.next();
                Integer bandIndex = (Boolean) filterData.b ? (Integer) filterData.a : null;
                if (bandIndex != null) {
                    formattedLabel.add(bandIndex);
                }
            }

            drawBands(canvas, solidPaint, textList2.size(), formattedLabel, rect[0], rect[1], rect[2], rect[3]);
            ArrayList colors = new ArrayList<>(kotlin.collections.m_2.H(bandList, 10));

            for (Boolean flag : (ArrayList<Boolean>) bandList) {
                colors.add(flag ? ColorKind.INVERTED : normal);
            }

            drawLabels(canvas, dc, rect[0], rect[1], rect[2], rect[3], colors, textList2);
        } else {
            int bandColor;
            if (drawType == DrawType.GREEN) {
                bandColor = GaugeRenderer.colorGreenTranslucent;
            } else {
                switch (airspace.category.ordinal()) {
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

            Boolean filled = Boolean.TRUE;
            Collection flagList = (Collection) CollectionsKt.listOf(filled);
            ArrayList originalFlags = kotlin.collections.q_2.Y((Iterable) optionalList(filled, showOriginalHeightlineSetting.value), flagList);
            ArrayList recomputedFlags = kotlin.collections.q_2.Y((Iterable) optionalList(filled, showRecomputedHeightlineSetting.value), originalFlags);
            ArrayList bandList = kotlin.collections.q_2.Y((Iterable) bandFlags, recomputedFlags);

            Function0 indexedFlags = new kotlin.collections.p_2(bandList);
            ArrayList formattedLabel = new ArrayList<>();
            Iterator lowerBound2 = new kotlin.collections.x_2((Iterator) indexedFlags.invoke());

            while (lowerBound2.hasNext()) {
                kotlin.collections.v_2 filterData = (kotlin.collections.v_2) lowerBound2.next();
                Integer bandIndex = (Boolean) filterData.b ? (Integer) filterData.a : null;
                if (bandIndex != null) {
                    formattedLabel.add(bandIndex);
                }
            }

            drawBands(canvas, solidPaint, textList2.size(), formattedLabel, rect[0], rect[1], rect[2], rect[3]);
            ArrayList resultContainer = new ArrayList<>(kotlin.collections.m_2.H(textList2, 10));

            for (Object label : textList2) {
                resultContainer.add(normal);
            }

            drawLabels(canvas, dc, rect[0], rect[1], rect[2], rect[3], resultContainer, textList2);
        }

    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        var result = info.getAirspaces(maxDistanceSetting.value, postponedFloorSetting.value, postponedDisplayDistanceSetting.value);
        if (!result.m()) {
            return;
        }

        super.onDraw(canvas);

        if (!((Collection) (List) result.W).isEmpty()) {
            drawAirspace(DrawType.GREEN, (AirspaceHeightWarning) ((List) result.W).get(0), canvas, colorsRenderer, sliceBounds(0, 1));
            return;
        }

        AirspaceHeightWarning nearAirspace = (AirspaceHeightWarning) kotlin.collections.q_2.Q(0, (List) result.e);
        SeekValueLabelListener nearBand;
        if (nearAirspace != null) {
            nearBand = new SeekValueLabelListener(this, DrawType.INSIDE, nearAirspace);
        } else {
            nearBand = null;
        }
        List emptyList = kotlin.collections.s_2.e;
        List drawTypeList;
        if (nearBand != null) {
            drawTypeList = CollectionsKt.listOf(nearBand);
        } else {
            drawTypeList = emptyList;
        }

        Pair2[] binVector = new Pair2[2];
        AirspaceHeightWarning verticalAirspace = (AirspaceHeightWarning) kotlin.collections.q_2.Q(0, (List) result.h);
        if (verticalAirspace != null) {
            binVector[0] = new Pair2(verticalAirspace.distance, new SeekValueLabelListener(this, DrawType.VERTICAL, verticalAirspace));
        } else {
            binVector[0] = null;
        }
        AirspaceHeightWarning horizontalAirspace = (AirspaceHeightWarning) kotlin.collections.q_2.Q(0, (List) result.w);
        if (horizontalAirspace != null) {
            binVector[1] = new Pair2(horizontalAirspace.distance, new SeekValueLabelListener(this, DrawType.HORIZONTAL, horizontalAirspace));
        } else {
            binVector[1] = null;
        }

        var normalBand = new ArrayList<Pair2>();

        for (Pair2 binBand : binVector) {
            if (binBand != null) {
                normalBand.add(binBand);
            }
        }

        List bandList = drawTypeList;
        Collection nearBands = (Collection) drawTypeList;
        if (!nearBands.isEmpty()) {
            if (nearInsideSetting.value) {
                if (normalBand.size() > 1) {
                    // keep only the band with the smallest distance
                    Iterator<Pair2> it = normalBand.iterator();
                    Pair2 priority;
                    if (!it.hasNext()) {
                        priority = null;
                    } else {
                        priority = it.next();
                        if (it.hasNext()) {
                            double prevBinRisk = ((Number) priority.getFirst()).doubleValue();
                            do {
                                Pair2 currentHighestRiskBand = it.next();
                                double nextBinRisk = ((Number) currentHighestRiskBand.getFirst()).doubleValue();
                                if (Double.compare(prevBinRisk, nextBinRisk) > 0) {
                                    priority = currentHighestRiskBand;
                                    prevBinRisk = nextBinRisk;
                                }
                            } while (it.hasNext());
                        }
                    }

                    BandRenderer df = priority != null ? (BandRenderer) priority.getSecond() : null;
                    bandList = kotlin.collections.q_2.Y((Iterable) (df != null ? CollectionsKt.listOf(df) : emptyList), nearBands);
                } else {
                    ArrayList secondList = new ArrayList<>(kotlin.collections.m_2.H(normalBand, 10));
                    for (Pair2 band : normalBand) {
                        secondList.add((BandRenderer) band.getSecond());
                    }
                    bandList = kotlin.collections.q_2.Y(secondList, nearBands);
                }
            }
        } else {
            ArrayList secondList = new ArrayList<>(kotlin.collections.m_2.H(normalBand, 10));
            bandList = secondList;
            for (Pair2 band : normalBand) {
                secondList.add((BandRenderer) band.getSecond());
            }
        }
        int index = 0;
        for (BandRenderer band : (List<BandRenderer>) bandList) {
            band.draw(canvas, index++, bandList.size());
        }

        int bandListSize = bandList.size() - 1;
        for (int drawIndex = 0; drawIndex < bandListSize; ++drawIndex) {
            GaugeRenderer theme = colorsRenderer;

            var bandCount = bandList.size();
            if (bandCount >= 2) {
                var strokePaint = theme.strokePaint;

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
        return enabled ? CollectionsKt.listOf(value) : kotlin.collections.s_2.e;
    }

}
