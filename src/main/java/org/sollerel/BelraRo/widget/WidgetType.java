/*
 * Holds a fixed, grouped catalogue of widget classes and turns a catalogue entry into a ready
 * widget instance. Each WidgetType pairs a widget class with title and description string
 * resources and a pro-only flag, and the static groups table nests these entries inside WidgetSpec
 * groups. findByClassName resolves a class name through an index it builds lazily from that table
 * plus two extra keys. getGroups lazily builds a copy of the table without the groups flagged
 * true, unless debug display is requested. createWidget builds an instance by reflection, wraps
 * pro-only entries in WProFallback when AppConfig reports no pro access, sets the FixProcessor and
 * ScreenMetrics on it, and runs onStart and then onFinish.
 */
package org.sollerel.BelraRo.widget;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.w.WAMSL;
import org.sollerel.BelraRo.widget.w.WAirSpeed;
import org.sollerel.BelraRo.widget.w.WAirTime;
import org.sollerel.BelraRo.widget.w.WAirspaceProximity;
import org.sollerel.BelraRo.widget.w.WAltitude;
import org.sollerel.BelraRo.widget.w.WAltitudeAboveGround;
import org.sollerel.BelraRo.widget.w.WAltitudeDataGraph;
import org.sollerel.BelraRo.widget.w.WAltitudeMaximum;
import org.sollerel.BelraRo.widget.w.WBaroAltitude;
import org.sollerel.BelraRo.widget.w.WBearing;
import org.sollerel.BelraRo.widget.w.WBrightnessInfo;
import org.sollerel.BelraRo.widget.w.WButtonBrightness;
import org.sollerel.BelraRo.widget.w.WButtonCamera;
import org.sollerel.BelraRo.widget.w.WButtonNavig;
import org.sollerel.BelraRo.widget.w.WButtonPhone;
import org.sollerel.BelraRo.widget.w.WButtonSensors;
import org.sollerel.BelraRo.widget.w.WButtonVario;
import org.sollerel.BelraRo.widget.w.WButtonZoom;
import org.sollerel.BelraRo.widget.w.WCompAltitudeOverESS;
import org.sollerel.BelraRo.widget.w.WCompAltitudeOverGoal;
import org.sollerel.BelraRo.widget.w.WCompDistanceToESS;
import org.sollerel.BelraRo.widget.w.WCompDistanceToGoal;
import org.sollerel.BelraRo.widget.w.WCompGlideToESS;
import org.sollerel.BelraRo.widget.w.WCompGlideToGoal;
import org.sollerel.BelraRo.widget.w.WCompMap;
import org.sollerel.BelraRo.widget.w.WCompPercentage;
import org.sollerel.BelraRo.widget.w.WCompSpeedToStart;
import org.sollerel.BelraRo.widget.w.WCompTaskSummary;
import org.sollerel.BelraRo.widget.w.WCompTimeAtStart;
import org.sollerel.BelraRo.widget.w.WCompTimeToStart;
import org.sollerel.BelraRo.widget.w.WCompass;
import org.sollerel.BelraRo.widget.w.WCompassDigital;
import org.sollerel.BelraRo.widget.w.WDebug;
import org.sollerel.BelraRo.widget.w.WDebug2;
import org.sollerel.BelraRo.widget.w.WDebugActivelook;
import org.sollerel.BelraRo.widget.w.WDebugDetectedActivity;
import org.sollerel.BelraRo.widget.w.WDebugFPS;
import org.sollerel.BelraRo.widget.w.WDebugFont;
import org.sollerel.BelraRo.widget.w.WDebugSystemInfo;
import org.sollerel.BelraRo.widget.w.WExternalData;
import org.sollerel.BelraRo.widget.w.WFL;
import org.sollerel.BelraRo.widget.w.WFreeText;
import org.sollerel.BelraRo.widget.w.WGlide;
import org.sollerel.BelraRo.widget.w.WLiveMessage;
import org.sollerel.BelraRo.widget.w.WLocation;
import org.sollerel.BelraRo.widget.w.WNextTurnpoint;
import org.sollerel.BelraRo.widget.w.WNextTurnpointAlt;
import org.sollerel.BelraRo.widget.w.WNextTurnpointDistance;
import org.sollerel.BelraRo.widget.w.WNextTurnpointGlideTo;
import org.sollerel.BelraRo.widget.w.WNextTurnpointTimeOfArrival;
import org.sollerel.BelraRo.widget.w.WOptiResult;
import org.sollerel.BelraRo.widget.w.WOptiUnfinishedTriangle;
import org.sollerel.BelraRo.widget.w.WProFallback;
import org.sollerel.BelraRo.widget.w.WQNH;
import org.sollerel.BelraRo.widget.w.WSideView;
import org.sollerel.BelraRo.widget.w.WSpeed;
import org.sollerel.BelraRo.widget.w.WStatusLine;
import org.sollerel.BelraRo.widget.w.WSunset;
import org.sollerel.BelraRo.widget.w.WSunsetCivil;
import org.sollerel.BelraRo.widget.w.WTakeoffCourse;
import org.sollerel.BelraRo.widget.w.WTakeoffDistance;
import org.sollerel.BelraRo.widget.w.WTakeoffHeightAbove;
import org.sollerel.BelraRo.widget.w.WThermalAltGain;
import org.sollerel.BelraRo.widget.w.WThermalAssistant;
import org.sollerel.BelraRo.widget.w.WTime;
import org.sollerel.BelraRo.widget.w.WVTM;
import org.sollerel.BelraRo.widget.w.WVarioColumn;
import org.sollerel.BelraRo.widget.w.WVerticalGraph;
import org.sollerel.BelraRo.widget.w.WVerticalSpeed;
import org.sollerel.BelraRo.widget.w.WWebView;
import org.sollerel.BelraRo.widget.w.WWindDirection;
import org.sollerel.BelraRo.widget.w.WWindPoints;
import org.sollerel.BelraRo.widget.w.WWindSpeed;
import org.sollerel.BelraRo.widget.w.WXCAssistant;
import org.sollerel.BelraRo.widget.w.WXCSpeed;

/**
 * One immutable catalogue entry; all four fields are final and set only by the constructor, so an
 * entry can be shared between the groups table and the name index without copying.
 */
public final class WidgetType {
    /**
     * Must name a BaseWidget subclass with a public constructor taking exactly one Context,
     * because createWidget looks up that constructor and casts the result to BaseWidget.
     */
    public final Class widgetClass;
    /**
     * String resource id for the entry's title; several debug entries pass the same id here and as
     * descriptionRes.
     */
    public final int titleRes;
    public final int descriptionRes;
    /**
     * When true, createWidget returns the real widget wrapped in WProFallback if
     * AppConfig.isPro(false) is false.
     */
    public final boolean proOnly;

    public WidgetType(Class c, int titleRes, int descriptionRes, boolean proOnly) {
        this.widgetClass = c;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.proOnly = proOnly;
    }

    /**
     * Array order is the order getGroups returns, and within a group the entry order is kept. Each
     * WidgetSpec takes a title resource, a flag, and its entries; only the last group is built
     * with the flag set to true, which getGroups uses to hide it when showDebug is false.
     */
    public static final WidgetSpec groups[] = {
            new WidgetSpec(R.string.wgSystem, false, new WidgetType[]{
                    new WidgetType(WStatusLine.class, R.string.wStatusLineTitle, R.string.wStatusLineDescription, false),
                    new WidgetType(WBrightnessInfo.class, R.string.wBrightnessInfoTitle, R.string.wBrightnessInfoDesc, true)
            }),

            new WidgetSpec(R.string.wgFlying, false, new WidgetType[]{
                    new WidgetType(WTime.class, R.string.wTimeTitle, R.string.wTimeDescription, false),
                    new WidgetType(WSpeed.class, R.string.wSpeedTitle, R.string.wSpeedDescription, false),
                    new WidgetType(WAirSpeed.class, R.string.wAirSpeedTitle, R.string.wAirSpeedDescription2, false),
                    new WidgetType(WBearing.class, R.string.wBearingTitle, R.string.wBearingDescription, false),
                    new WidgetType(WAltitude.class, R.string.wAltitudeTitle, R.string.wAltitudeDescription2, false),
                    new WidgetType(WBaroAltitude.class, R.string.wBaroAltitudeTitle, R.string.wBaroAltitudeDescription2, false),
                    new WidgetType(WAMSL.class, R.string.wAMSLTitle, R.string.wAMSLDescription, false),
                    new WidgetType(WFL.class, R.string.wFLTitle, R.string.wFLDescription, false),
                    new WidgetType(WAltitudeAboveGround.class, R.string.wAltitudeAboveGroundTitle, R.string.wAltitudeAboveGroundDescription, false),
                    new WidgetType(WTakeoffHeightAbove.class, R.string.wTakeoffHeightAboveTitle, R.string.wTakeoffHeightAboveDescription, false),
                    new WidgetType(WVerticalSpeed.class, R.string.wVerticalSpeedTitle, R.string.wVerticalSpeedDescription, false),
                    new WidgetType(WVarioColumn.class, R.string.wVarioColumnTitle, R.string.wVarioColumnDescription, false),
                    new WidgetType(WGlide.class, R.string.wGlideTitle, R.string.wGlideDescription, false),
                    new WidgetType(WLocation.class, R.string.wLocationTitle, R.string.wLocationDescription2, false),
                    new WidgetType(WAirTime.class, R.string.wAirTimeTitle, R.string.wAirTimeDescription, false),
                    new WidgetType(WSunset.class, R.string.wSunsetTitle, R.string.wSunsetDescription, true),
                    new WidgetType(WSunsetCivil.class, R.string.wSunsetCivilTitle, R.string.wSunsetCivilDescription, true),
                    new WidgetType(WVerticalGraph.class, R.string.wVerticalGraphTitle, R.string.wVerticalGraphDescription, false),
                    new WidgetType(WAltitudeMaximum.class, R.string.wAltitudeMaxInFlight, R.string.wAltitudeMaxInFlightDescr, true)
            }),

            new WidgetSpec(R.string.wgAir, false, new WidgetType[]{
                    new WidgetType(WWindSpeed.class, R.string.wWindSpeedTitle, R.string.wWindSpeedDescription, false),
                    new WidgetType(WWindDirection.class, R.string.wWindDirectionTitle, R.string.wWindDirectionDescription, false),
                    new WidgetType(WThermalAssistant.class, R.string.wThermalAssistantTitle, R.string.wThermalAssistantDescription, false),
                    new WidgetType(WThermalAltGain.class, R.string.wThermalAltGainTitle, R.string.wThermalAltGainDescription, false),
                    new WidgetType(WAltitudeDataGraph.class, R.string.wAltitudeDataGraphName, R.string.wAltitudeDataGraphDescription, true),
                    new WidgetType(WQNH.class, R.string.wQNHTitle, R.string.wQNHDescription, false)
            }),

            new WidgetSpec(R.string.wgSolleRel, false, new WidgetType[]{
                    new WidgetType(WXCAssistant.class, R.string.wXCAssistantTitle2, R.string.wXCAssistantDescription2, false),
                    new WidgetType(WOptiResult.class, R.string.wOptiResultTitle, R.string.wOptiResultDescription, false),
                    new WidgetType(WOptiUnfinishedTriangle.class, R.string.wOptiUnfinishedTriangleTitle, R.string.wOptiUnfinishedTriangleDescription, false),
                    new WidgetType(WXCSpeed.class, R.string.wXCSpeedTitle, R.string.wXCSpeedDescription, false)
            }),

            new WidgetSpec(R.string.wgNavigation, false, new WidgetType[]{
                    new WidgetType(WCompass.class, R.string.wCompassTitleWind, R.string.wCompassDescription, false),
                    new WidgetType(WCompassDigital.class, R.string.wCompassDigitTitle, R.string.wCompassDigitDescription, false),
                    new WidgetType(WSideView.class, R.string.wSideViewTitle, R.string.wSideViewTitleDescription, false),
                    new WidgetType(WNextTurnpoint.class, R.string.wNextTurnpointTitle, R.string.wNextTurnpointDescription, false),
                    new WidgetType(WNextTurnpointDistance.class, R.string.wNextTurnpointDistanceTitle, R.string.wNextTurnpointDistanceDescription, false),
                    new WidgetType(WNextTurnpointTimeOfArrival.class, R.string.wNextTurnpointTimeOfArrivalTitle, R.string.wNextTurnpointTimeOfArrivalDescription, false),
                    new WidgetType(WNextTurnpointAlt.class, R.string.wNextTurnpointAltOfArrivalTitle, R.string.wNextTurnpointAltOfArrivalDescription, false),
                    new WidgetType(WNextTurnpointGlideTo.class, R.string.wNextTurnpointGlideToTitle, R.string.wNextTurnpointGlideToDescription, false),
                    new WidgetType(WAirspaceProximity.class, R.string.wAirspaceProximityTitle, R.string.wAirspaceProximityDescription, false),
                    new WidgetType(WTakeoffDistance.class, R.string.wTakeoffDistanceTitle, R.string.wTakeoffDistanceTitleDescription, false),
                    new WidgetType(WTakeoffCourse.class, R.string.wTakeoffCourseTitle, R.string.wTakeoffCourseDescription, false)
            }),

            new WidgetSpec(R.string.wgCompetition, false, new WidgetType[]{
                    new WidgetType(WCompMap.class, R.string.wCompMapTitle, R.string.wCompMapDescription, false),
                    new WidgetType(WCompDistanceToGoal.class, R.string.wCompDistanceToGoalTitle, R.string.wCompDistanceToGoalDescription, false),
                    new WidgetType(WCompDistanceToESS.class, R.string.wCompDistanceToESSTitle, R.string.wCompDistanceToESSDescription, true),
                    new WidgetType(WCompAltitudeOverGoal.class, R.string.wCompAltitudeOverGoalTitle, R.string.wCompAltitudeOverGoalDescription, false),
                    new WidgetType(WCompAltitudeOverESS.class, R.string.wCompAltitudeOverESSTitle, R.string.wCompAltitudeOverESSDescription, true),
                    new WidgetType(WCompGlideToGoal.class, R.string.wCompGlideToGoalTitle, R.string.wCompGlideToGoalDescription, false),
                    new WidgetType(WCompGlideToESS.class, R.string.wCompGlideToEssTitle, R.string.wCompGlideToEssDescription, true),
                    new WidgetType(WCompTimeToStart.class, R.string.wCompTimeToStartTitle, R.string.wCompTimeToStartDescription, false),
                    new WidgetType(WCompTimeAtStart.class, R.string.wCompTimeAtStartTitle, R.string.wCompTimeAtStartDescription, false),
                    new WidgetType(WCompSpeedToStart.class, R.string.wCompSpeedToStartTitle, R.string.wCompSpeedToStartDescription, false),
                    new WidgetType(WCompPercentage.class, R.string.wCompSSPercentage, R.string.wCompSSPercentageDescription, true),
                    new WidgetType(WCompTaskSummary.class, R.string.wCompTaskSummaryTitle, R.string.wCompTaskSummaryDescription, false)
            }),

            new WidgetSpec(R.string.wgLivetracking, false, new WidgetType[]{
                    new WidgetType(WLiveMessage.class, R.string.wLiveMessageTitle, R.string.wLiveMessageSummary, false)
            }),

            new WidgetSpec(R.string.wgButtons, false, new WidgetType[]{
                    new WidgetType(WButtonNavig.class, R.string.wButtonNavig, R.string.wButtonNavigDescription, false),
                    new WidgetType(WButtonPhone.class, R.string.wButtonPhone, R.string.wButtonPhoneDescription, false),
                    new WidgetType(WButtonCamera.class, R.string.wButtonActionCamera2, R.string.wButtonActionCameraDescription, false),
                    new WidgetType(WButtonZoom.class, R.string.wButtonZoom, R.string.wButtonZoomDescription, false),
                    new WidgetType(WButtonVario.class, R.string.widgetSettingsButtonSensVario2, R.string.widgetSettingsButtonSensVarioDescription, false),
                    new WidgetType(WButtonSensors.class, R.string.wButtonSensors, R.string.wButtonSensorsDescription2, false),
                    new WidgetType(WButtonBrightness.class, R.string.wButtonBrightness, R.string.wButtonBrightnessDesc, true)
            }),

            new WidgetSpec(R.string.wgOthers, false, new WidgetType[]{
                    new WidgetType(WFreeText.class, R.string.wFreeTextTitle, R.string.wFreeTextDescription, false),
                    new WidgetType(WWebView.class, R.string.wWebViewTextTitle, R.string.wWebViewTextDescription, true),
                    new WidgetType(WExternalData.class, R.string.wOpenDataTitle, R.string.wOpenDataDescription, false)
            }),

            new WidgetSpec(R.string.debug_wgDebug, true, new WidgetType[]{
                    new WidgetType(WDebugDetectedActivity.class, R.string.debug_wDebugDetectedActivity, R.string.debug_wDebugDetectedActivity, false),
                    new WidgetType(WWindPoints.class, R.string.debug_wWindPointsTitle, R.string.debug_wWindPointsDescription, false),
                    new WidgetType(WDebugActivelook.class, R.string.debug_wActiveLookTitle, R.string.debug_wActiveLookDescr, false),
                    new WidgetType(WDebug.class, R.string.debug_wDebugTitle, R.string.debug_wDebugDescription, false),
                    new WidgetType(WDebug2.class, R.string.debug_wDebug2Title, R.string.debug_wDebug2Description, false),
                    new WidgetType(WDebugFPS.class, R.string.debug_wDebugFps, R.string.debug_wDebugFps, false),
                    new WidgetType(WDebugSystemInfo.class, R.string.debug_wDebugSystemInfo, R.string.debug_wDebugSystemInfo, false),
                    new WidgetType(WDebugFont.class, R.string.debug_wDebugFont, R.string.debug_wDebugFont, false),
                    new WidgetType(WVTM.class, R.string.debug_wVTM, R.string.debug_wVTM, false)
            }),
    };

    /**
     * Stays null until the first findByClassName call, which fills it once; later calls reuse the
     * filled map while the field is non-null.
     */
    public static HashMap classNameIndex = null;

    /**
     * Looks up an entry by fully qualified class name, as produced by Class.getName(), for example
     * "org.sollerel.BelraRo.widget.w.WSpeed" gives the WSpeed entry from the flying group.
     */
    public static WidgetType findByClassName(String name) {
        if (classNameIndex == null) {
            classNameIndex = new HashMap();

            // Every entry of every group is indexed, including the flagged group, so lookups find
            // entries whether or not getGroups would show them. If two entries shared a class,
            // HashMap.put would keep only the later one.
            for (WidgetSpec spec : groups) {
                // The alias below must run after this loop, because it copies the WXCAssistant
                // entry that the loop has just put into the map.
                for (WidgetType wt : spec.zones)
                    classNameIndex.put(wt.widgetClass.getName(), wt);
            }
            // legacy WTracklogMap name maps to WXCAssistant
            classNameIndex.put("org.sollerel.BelraRo.widget.w.WTracklogMap", classNameIndex.get("org.sollerel.BelraRo.widget.w.WXCAssistant"));

            // Pro Fallback
            classNameIndex.put("org.sollerel.BelraRo.widget.w.WProFallback", new WidgetType(WProFallback.class,  R.string.wProLabel, R.string.proFeatureSorry, false));
        }

        // Any name not in the index, including null, gives null rather than an exception; the
        // WTracklogMap alias returns the same WidgetType object as WXCAssistant, and the
        // WProFallback key returns an entry whose proOnly is false, so creating it is never
        // wrapped again.
        if (classNameIndex.containsKey(name))
            return (WidgetType) classNameIndex.get(name);

        return null;
    }

    /**
     * Cache of the groups whose flag is false, built on the first getGroups(false) call and
     * returned unchanged afterwards.
     */
    public static WidgetSpec[] visibleGroups = null;

    public static WidgetSpec[] getGroups(boolean showDebug) {
        // Returns the static groups array itself, flagged group included, so a caller that writes
        // into the returned array changes the shared table.
        if (showDebug) return groups;
        if (visibleGroups == null) {
            // First pass only counts the groups with a false flag so the result array can be sized
            // exactly. With the current table, 9 of the 10 groups pass, giving an array of length
            // 9.
            int cnt = 0;
            for (int b = 0; b < groups.length; b++)
                if (!groups[b].enabled) cnt++;
            visibleGroups = new WidgetSpec[cnt];

            // Second pass reuses cnt as the write index, so kept groups stay in their table order
            // with no gaps; the two passes must test the same condition or the array would be too
            // short or end with nulls.
            cnt = 0;
            for (int b = 0; b < groups.length; b++) {
                if (!groups[b].enabled) visibleGroups[cnt++] = groups[b];
            }
        }

        return visibleGroups;
    }

    /**
     * Returns null when reflective construction fails; callers must check for it. Exceptions other
     * than the four caught below, such as a ClassCastException from the cast or an exception
     * thrown from onStart or onFinish, reach the caller.
     */
    public final BaseWidget createWidget(FixProcessor info, ScreenMetrics vp, Context ctx) {
        try {
            // getConstructor only finds a public constructor whose single parameter is Context; a
            // class lacking one ends in the NoSuchMethodException branch.
            Constructor c = widgetClass.getConstructor(Context.class);
            // An exception thrown inside the widget's constructor arrives wrapped in
            // InvocationTargetException, and an abstract widget class gives
            // InstantiationException; both end in the logging branches below.
            BaseWidget w = (BaseWidget) c.newInstance(ctx);
            // pro-only widgets are wrapped in a fallback when pro is not available
            if (proOnly && !AppConfig.isPro(false))
                w = new WProFallback(ctx, w);
            // The assignments target whatever w now refers to, so for a wrapped pro-only widget
            // the fallback receives info and viewport, not the inner widget built above.
            w.info = info;
            w.viewport = vp;
            // onStart runs before onFinish, and both run only after info and viewport are set, so
            // each call sees those fields already filled.
            w.onStart();
            w.onFinish();
            return w;
        } catch (java.lang.IllegalAccessException e) {
            // All four catch branches log the same message with the exception and fall through to
            // the shared null return, so callers cannot tell the failure causes apart from the
            // return value.
            Logger.logVerboseWithException("cannot create instance of widget", e);
        } catch (java.lang.InstantiationException e) {
            Logger.logVerboseWithException("cannot create instance of widget", e);
        } catch (java.lang.NoSuchMethodException e) {
            Logger.logVerboseWithException("cannot create instance of widget", e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Logger.logVerboseWithException("cannot create instance of widget", e);
        }
        // Reached only after a caught reflective failure; a successful creation returns from
        // inside the try block.
        return null;
    }
}
