/*
 * Holds the views of the airspace settings tab in final fields that one constructor fills. It
 * covers the fill opacity controls, label and discovery sliders, and the red, orange, inside and
 * obstacle event groups. A few fields are second names for views that are already stored, so
 * setting a value through either name changes the same widget. Nothing in the class inflates a
 * layout or looks up views, so the caller passes in views that have already been found in the
 * inflated layout.
 */
package org.sollerel.BelraRo.config;

import android.widget.CheckedTextView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import org.sollerel.BelraRo.ui.IntSeek;
import org.sollerel.BelraRo.ui.ZoomSeek;

/** The views of layout airspace_behavior (the airspace settings tab), as view binding would hold them. */
public final class AirspaceBehaviorBinding {
    public final ScrollView root;
    /**
     * The fill opacity slider. The views declared next to it belong to the same opacity row.
     */
    public final AppCompatSeekBar airspaceFillAlpha;
    public final TextView airspaceFillAlphaCircle;
    public final TextView airspaceFillAlphaPercentage;
    /**
     * AirspaceFillingSpinner is a type of this package, and it is stored here like the other
     * views.
     */
    public final AirspaceFillingSpinner airspaceFillingSpinner;
    public final ZoomSeek airspaceLabelsSeek;
    public final CheckedTextView airspacelabelShowTemporary;
    public final CheckedTextView airspacelabelSkipAMSL;
    public final IntSeek discoverDistanceSeek;
    public final CheckedTextView forceGpsCheckbox;
    /**
     * The red, orange and inside events each have an event label, a trigger checkbox and a
     * suppression spinner. The obstacle event has a label, a suppression spinner, two IntSeek
     * sliders and a map label switch instead of a trigger.
     */
    public final CheckedTextView insideEventLabel;
    public final Spinner insideSuppression;
    public final CheckedTextView insideTrigger;
    public final TextView maxDiscoverDistanceValue;
    /**
     * Obstacle group. Its safe distance and altitude margin sliders each come with a TextView
     * declared next to them.
     */
    public final CheckedTextView obstacleEventLabel;
    public final IntSeek obstacleSafeAltMargin;
    public final TextView obstacleSafeAltMarginValue;
    public final IntSeek obstacleSafeDistance;
    public final TextView obstacleSafeDistanceTimeValue;
    public final CheckedTextView obstacleShowLabelsOnMap;
    public final Spinner obstacleSuppression;
    public final CheckedTextView orangeEventLabel;
    public final Spinner orangeSuppression;
    public final CheckedTextView orangeTrigger;
    public final CheckedTextView redEventLabel;
    public final Spinner redSuppression;
    public final CheckedTextView redTrigger;
    public final ZoomSeek sharkToothSeek;
    /** The opacity label beside the fill opacity slider (= airspaceFillAlphaPercentage). */
    public final TextView opacityLabel;
    /** The obstacle event's dependent controls: suppression, safe distance, altitude margin. */
    public final Spinner behaviorGroup;
    /**
     * Alias of obstacleSafeDistance.
     */
    public final IntSeek behaviorSlider;
    /**
     * Alias of obstacleSafeAltMargin. Despite its name it is an IntSeek, not a TextView.
     */
    public final IntSeek behaviorValue;

    /**
     * Takes 28 views: root first, then one per layout field. Many parameters share a type, such as
     * CheckedTextView, Spinner, IntSeek and TextView, so a swapped argument would still compile
     * and bind the wrong widget. The order must therefore match the parameter list exactly.
     */
    public AirspaceBehaviorBinding(ScrollView root, AppCompatSeekBar airspaceFillAlpha, TextView airspaceFillAlphaCircle, TextView airspaceFillAlphaPercentage, AirspaceFillingSpinner airspaceFillingSpinner, ZoomSeek airspaceLabelsSeek, CheckedTextView airspacelabelShowTemporary, CheckedTextView airspacelabelSkipAMSL, IntSeek discoverDistanceSeek, CheckedTextView forceGpsCheckbox, CheckedTextView insideEventLabel, Spinner insideSuppression, CheckedTextView insideTrigger, TextView maxDiscoverDistanceValue, CheckedTextView obstacleEventLabel, IntSeek obstacleSafeAltMargin, TextView obstacleSafeAltMarginValue, IntSeek obstacleSafeDistance, TextView obstacleSafeDistanceTimeValue, CheckedTextView obstacleShowLabelsOnMap, Spinner obstacleSuppression, CheckedTextView orangeEventLabel, Spinner orangeSuppression, CheckedTextView orangeTrigger, CheckedTextView redEventLabel, Spinner redSuppression, CheckedTextView redTrigger, ZoomSeek sharkToothSeek) {
        this.root = root;
        this.airspaceFillAlpha = airspaceFillAlpha;
        this.airspaceFillAlphaCircle = airspaceFillAlphaCircle;
        this.airspaceFillAlphaPercentage = airspaceFillAlphaPercentage;
        this.airspaceFillingSpinner = airspaceFillingSpinner;
        this.airspaceLabelsSeek = airspaceLabelsSeek;
        this.airspacelabelShowTemporary = airspacelabelShowTemporary;
        this.airspacelabelSkipAMSL = airspacelabelSkipAMSL;
        this.discoverDistanceSeek = discoverDistanceSeek;
        this.forceGpsCheckbox = forceGpsCheckbox;
        this.insideEventLabel = insideEventLabel;
        this.insideSuppression = insideSuppression;
        this.insideTrigger = insideTrigger;
        this.maxDiscoverDistanceValue = maxDiscoverDistanceValue;
        this.obstacleEventLabel = obstacleEventLabel;
        this.obstacleSafeAltMargin = obstacleSafeAltMargin;
        this.obstacleSafeAltMarginValue = obstacleSafeAltMarginValue;
        this.obstacleSafeDistance = obstacleSafeDistance;
        this.obstacleSafeDistanceTimeValue = obstacleSafeDistanceTimeValue;
        this.obstacleShowLabelsOnMap = obstacleShowLabelsOnMap;
        this.obstacleSuppression = obstacleSuppression;
        this.orangeEventLabel = orangeEventLabel;
        this.orangeSuppression = orangeSuppression;
        this.orangeTrigger = orangeTrigger;
        this.redEventLabel = redEventLabel;
        this.redSuppression = redSuppression;
        this.redTrigger = redTrigger;
        this.sharkToothSeek = sharkToothSeek;
        // The aliases come last and reuse views assigned above. opacityLabel and
        // airspaceFillAlphaPercentage are therefore the same TextView.
        this.opacityLabel = airspaceFillAlphaPercentage;
        // behaviorGroup, behaviorSlider and behaviorValue all point into the obstacle group: its
        // suppression spinner, safe distance slider and altitude margin slider.
        this.behaviorGroup = obstacleSuppression;
        this.behaviorSlider = obstacleSafeDistance;
        this.behaviorValue = obstacleSafeAltMargin;
    }

    /**
     * Returns the ScrollView passed in as root.
     */
    public ScrollView getRoot() {
        return root;
    }
}
