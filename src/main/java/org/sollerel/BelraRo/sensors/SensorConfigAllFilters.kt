/*
 * Builds the filter part of a sensor's settings dialog from a config in bind, and reports the
 * current state of its widgets through the getters, so callers read those values after the user
 * has edited them. Check boxes follow the enum order and take their labels by ordinal from the
 * string array.
 */
package org.sollerel.BelraRo.sensors

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.frags.SensorsFragment

/**
 * The part of a sensor's settings dialog where the user picks what the sensor gives (a check box
 * per SensorFilter), whether its wind is reversed, and the weight of its barometer low-pass filter.
 */
class SensorConfigAllFilters @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Insertion order keeps the check boxes and the filters getter in enum order.
     */
    private val checkBoxes = LinkedHashMap<SensorFilter, CheckBox>()
    /**
     * These two views are created once and added again on each bind. removeAllViews detaches them
     * first, because addView would otherwise throw for a view that already has a parent.
     */
    private val reverseWindBox = CheckBox(context)
    private val lpWeightField = EditText(context)

    init {
        orientation = VERTICAL
    }

    fun bind(fragment: SensorsFragment, config: SensorConfig) {
        removeAllViews()
        checkBoxes.clear()
        val names = context.resources.getStringArray(R.array.sensorFilterTypesLongerNames)
        for (f in SensorFilter.entries) {
            val box = CheckBox(context)
            // Filters without a matching entry in the string array show their enum name.
            box.text = if (f.ordinal < names.size) names[f.ordinal] else f.name
            box.isChecked = f in config.filters
            checkBoxes[f] = box
            addView(box)
        }
        reverseWindBox.setText(R.string.sensorReverseWind)
        reverseWindBox.isChecked = config.reverseWind
        addView(reverseWindBox)
        val label = TextView(context)
        label.setText(R.string.sensorBaroLpWeight)
        addView(label)
        lpWeightField.setText(config.lpWeight.toString())
        addView(lpWeightField)
    }

    /**
     * A new set on each read, so callers can change it without affecting the boxes.
     */
    val filters: HashSet<SensorFilter>
        get() = HashSet(checkBoxes.filterValues { it.isChecked }.keys)

    val reverseWind: Boolean
        get() = reverseWindBox.isChecked

    val lpWeight: Double
        get() = lpWeightField.text.toString().toDoubleOrNull() ?: SensorConfig.BARO_DEFAULT_LP_FILTER
}
