/*
 * A vertical layout that lets the user pick a height limit as a type, chosen in a spinner, plus a
 * value, chosen on a wheel, and converts between AltitudeLimit objects and that pair. setValue and
 * setDefault split a limit into type and value and convert the value into the display unit. They
 * then select the spinner entry, rebuild the wheel through updateWheel and refresh the unit
 * labels; currentLimit goes the other way. The shared state is range, heightUnit and the spinner
 * position as an index into types. A wheel index only has meaning relative to range, so range must
 * be set before currentLimit or updateUnitLabel read it. setMode switches between feet and meters
 * while keeping the chosen height.
 */
package org.sollerel.BelraRo.config

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import androidx.core.view.isVisible

import kotlin.math.roundToInt

import org.sollerel.BelraRo.R

import unnamed.AboveGround
import unnamed.AboveSea
import unnamed.AirspaceDetailsHeightOverrideBinding
import unnamed.AltitudeLimit
import unnamed.CombinedLimit
import unnamed.FlightLevel
import unnamed.HeightRange
import unnamed.HeightType
import unnamed.HeightUnit
import unnamed.HeightWheelAdapter
import unnamed.TypeSelectionListener
import unnamed.Unlimited
import unnamed.ValuePair
import unnamed.WheelListener

class AirspaceDetailsHeightOverride(ctx: Context, attrs: AttributeSet?, defStyle: Int) : LinearLayout(ctx, attrs, defStyle) {
    val binding: AirspaceDetailsHeightOverrideBinding

    // Wheel ranges per height type and display unit
    companion object {
        val FEET_LOW_RANGE =       HeightRange(100, 6500, 100)
        val FEET_HIGH_RANGE =      HeightRange(100, 20000, 100)
        val FL_FEET_RANGE =        HeightRange(30, 660, 5)
        val METERS_LOW_RANGE =     HeightRange(30, 2000, 10)
        val METERS_HIGH_RANGE =    HeightRange(100, 6000, 10)
        val FL_METERS_RANGE =      HeightRange(900, 19800, 30)
        val GROUND_RANGE =         HeightRange(0, 0, 1)
    }

    /**
     * It is true only while setMode repositions the wheel, and each of those blocks resets it in a
     * finally clause even if a step throws.
     */
    var ignoreChanges = false

    var onChange: (() -> Unit)? = null

    /**
     * The range currently backing the wheel. It stays null until updateWheel or setMode first
     * assigns it, and updateWheel compares it by equality.
     */
    var range: HeightRange? = null
    /**
     * Spinner positions index into this list, so it must match the adapter built by
     * populateTypeSpinner. GND is absent by default, which makes splitLimit map a zero ground
     * limit to AGL.
     */
    private var types = listOf(
        HeightType.FL, HeightType.AMSL, HeightType.AGL
    )
    var heightUnit: HeightUnit = HeightUnit.Feet
    /**
     * Only setDefault and setValue update this in this class.
     */
    var lastType: HeightType = HeightType.AGL

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.airspace_details_height_override, this)
        binding = AirspaceDetailsHeightOverrideBinding.bind(this)
            
        populateTypeSpinner()
        binding.typeSpinner.isEnabled = AppConfig.heightTypeEditable()
        binding.typeSpinner.onItemSelectedListener = TypeSelectionListener(0, this)

        binding.wheel.setLightShadow(true)
        binding.wheel.changingListeners.add(WheelListener(this))
    }

    fun populateTypeSpinner() {
        val spinnerTypeOptions = types.map { it.label }
        val spinnerTypeAdapter = ArrayAdapter<String>(context, R.layout.airspace_override_type_spinner_item, spinnerTypeOptions)
        spinnerTypeAdapter.setDropDownViewResource(R.layout.airspace_override_type_spinner_dropdown_item)
        binding.typeSpinner.adapter = spinnerTypeAdapter
    }

    /**
     * GND hides both the wheel and the suffix. In feet, the unit suffix shows only for AGL and
     * AMSL, not for FL; in meters, it shows for every non-GND type.
     */
    fun updateUnitVisibility(type: HeightType) {
        if (type == HeightType.GND) {
            binding.wheel.isVisible = false
            binding.wheelSuffix.isVisible = false
        }
        else {
            binding.wheel.isVisible = true
            binding.wheelSuffix.isVisible = when (heightUnit) {
                HeightUnit.Feet ->
                    (type == HeightType.AGL || type == HeightType.AMSL)
                HeightUnit.Meters ->
                    true
            }
            binding.wheelSuffix.setText(if (heightUnit == HeightUnit.Meters) R.string.unitMeter else R.string.unitFoot)
        }
    }

    /**
     * Returns early when the range for the type equals the current one, so the wheel keeps its
     * adapter and position. Otherwise the old index is clamped to 0..count()-1; for example, index
     * 80 with a count() of 67 becomes 66.
     */
    fun updateWheel(type: HeightType) {
        val r = rangeFor(type)
        if (r == range) return
        range = r
        binding.wheel.setViewAdapter(HeightWheelAdapter(r, context, totalValues = r.count() - 1))
        binding.wheel.currentItem = (binding.wheel.currentItem).coerceIn(0, r.count() - 1)
    }

    fun rangeFor(type: HeightType): HeightRange = when (type) {
        HeightType.AGL -> when (heightUnit) {
            HeightUnit.Meters -> METERS_LOW_RANGE
            HeightUnit.Feet -> FEET_LOW_RANGE
        }
        HeightType.AMSL -> when (heightUnit) {
            HeightUnit.Meters -> METERS_HIGH_RANGE
            HeightUnit.Feet -> FEET_HIGH_RANGE
        }
        HeightType.FL -> when (heightUnit) {
            HeightUnit.Meters -> FL_METERS_RANGE
            HeightUnit.Feet -> FL_FEET_RANGE
        }
        HeightType.GND -> GROUND_RANGE
    }

    /**
     * Reads the spinner position as an index into types and the wheel position through range,
     * which must be non-null here for any type but GND. The value passes through toFeet, so AGL
     * 1000 in feet mode becomes AboveGround(305).
     */
    fun currentLimit(): AltitudeLimit {
        val t = types[binding.typeSpinner.selectedItemPosition]
        if (t == HeightType.GND) return AboveGround(0)
        val f = toFeet(t, range!!.valueAt(binding.wheel.currentItem))
        return when (t) {
            HeightType.AGL -> AboveGround(f)
            HeightType.AMSL -> AboveSea(f)
            HeightType.FL -> FlightLevel(f)
            HeightType.GND -> AboveGround(0)
        }
    }

    // Converts a wheel value in the current unit to meters
    fun toFeet(type: HeightType, value: Int): Int {
        // Feet mode multiplies by 0.3048, so AGL 1000 becomes 305, and multiplies FL by a further
        // 100, so FL 100 becomes 3048. Meters mode returns the value unchanged for every type
        // except GND.
        return when (type) {
            HeightType.AGL, HeightType.AMSL -> when (heightUnit) {
                HeightUnit.Feet -> (value * 0.3048).roundToInt()
                HeightUnit.Meters -> value
            }
            HeightType.FL -> when (heightUnit) {
                HeightUnit.Feet -> (value * 100 * 0.3048).roundToInt()
                HeightUnit.Meters -> value
            }
            HeightType.GND -> 0
        }
    }

    /**
     * AboveGround with 0 becomes GND only when types contains GND. CombinedLimit keeps only its
     * AMSL part. Unlimited maps to the top of the FL range run through toFeet: in feet mode, 660
     * becomes 20117, which fromFeet turns back into 660.
     */
    fun splitLimit(limit: AltitudeLimit): ValuePair<HeightType, Int> {
        return when(limit) {
            is AboveGround ->
                ValuePair(
                    if (limit.value == 0 && types.contains(HeightType.GND)) {
                        HeightType.GND
                    }
                    else {
                        HeightType.AGL
                    },
                    limit.value,
                )
            is CombinedLimit ->
                ValuePair(HeightType.AMSL, limit.amslValue)
            is AboveSea ->
                ValuePair(HeightType.AMSL, limit.value)
            is FlightLevel ->
                ValuePair(HeightType.FL, limit.value)
            Unlimited ->
                ValuePair(HeightType.FL, toFeet(HeightType.FL, rangeFor(HeightType.FL).max))
        }
    }

    // Converts meters to a wheel value in the current unit
    fun fromFeet(type: HeightType, value: Int): Int {
        // Reverses toFeet. For FL in feet mode, the integer division truncates: 3048 gives 10000
        // and then 100, while 3000 gives 9843 and then 98.
        return when (type) {
            HeightType.AGL, HeightType.AMSL -> when (heightUnit) {
                HeightUnit.Feet -> (value / 0.3048).roundToInt()
                HeightUnit.Meters -> value
            }
            HeightType.FL -> when (heightUnit) {
                HeightUnit.Feet -> (value / 0.3048).roundToInt() / 100
                HeightUnit.Meters -> value
            }
            HeightType.GND -> 0
        }
    }

    /**
     * Shows the value converted to the other unit, rounded to tens or to whole flight levels. In
     * feet mode, AGL 1000 gives 305 m, shown as 310 m. In meters mode, AGL 300 gives 984 ft, shown
     * as 980 ft, and FL 900 gives 2953 ft, shown as 30 FL. When range is null, the label is left
     * as it was.
     */
    fun updateUnitLabel() {
        val type = types[binding.typeSpinner.selectedItemPosition]
        if (type == HeightType.GND) {
            binding.unitConversion.visibility = GONE
            return
        }
        val range = range ?: return
        val value = range.valueAt(binding.wheel.currentItem)

        val str = when (heightUnit) {
            HeightUnit.Feet -> {
                val meters = toFeet(type, value)
                "= ${(meters/10.0).roundToInt() * 10} ${context.getString(R.string.unitMeter)}"
            }
            HeightUnit.Meters -> {
                val feet = (value / 0.3048).roundToInt()
                when (type) {
                    HeightType.AGL, HeightType.AMSL ->
                        "= ${(feet/10.0).roundToInt() * 10} ${context.getString(R.string.unitFoot)}"
                    HeightType.FL ->
                        "= ${((feet/100.0).roundToInt())} FL"
                    HeightType.GND -> ""
                }
            }
        }

        binding.unitConversion.text = str
        binding.unitConversion.visibility = VISIBLE
    }

    /**
     * Falls back to the first offered type when the limit's type is not in types, then converts
     * the value into the display unit. updateWheel runs before the index lookup because the range
     * can change with the type.
     */
    fun setDefault(defaultLimit: AltitudeLimit) {
        val (type, value) = splitLimit(defaultLimit)
        val fixedType = if (!types.contains(type)) types.first() else type
        val localValue = fromFeet(fixedType, value)

        binding.typeSpinner.setSelection(types.indexOf(fixedType))
        updateWheel(fixedType)
        range?.let { binding.wheel.currentItem = it.indexOf(localValue) }
        updateUnitVisibility(fixedType)
        updateUnitLabel()
        lastType = fixedType
    }

    /**
     * Captures the current height with the old unit before heightUnit changes, because toFeet
     * depends on heightUnit. The first block swaps in the new range with a provisional position.
     * The second block moves the wheel to the captured height, converted with the new unit.
     */
    fun setMode(newMode: HeightUnit) {
        if (newMode == heightUnit)
            return

        val currentType = types[binding.typeSpinner.selectedItemPosition]
        val currentValue = range?.valueAt(binding.wheel.currentItem)
        val currentInFeet = currentValue?.let { toFeet(currentType, it) }

        heightUnit = newMode
        val newRange = rangeFor(types[binding.typeSpinner.selectedItemPosition])
        // range still holds the old range here, so this reads the old-unit value at the current
        // index and looks it up in the new range.
        val currentValueInNewRange = range?.valueAt(binding.wheel.currentItem)

        try {
            ignoreChanges = true
            range = newRange
            binding.wheel.setViewAdapter(HeightWheelAdapter(newRange, context, newRange.count() - 1))
            binding.wheel.currentItem = (currentValueInNewRange?.let { newRange.indexOf(it) } ?: 0).coerceIn(0, newRange.count() - 1)
            updateUnitLabel()
        } finally {
            ignoreChanges = false
        }

        try {
            ignoreChanges = true
            val newValue = currentInFeet?.let { fromFeet(currentType, it) }
            range?.let { binding.wheel.setCurrentItem(it.indexOf(newValue ?: 0)) }
        } finally {
            ignoreChanges = false
        }

        updateUnitVisibility(currentType)
        updateUnitLabel()
    }

    /**
     * Rebuilds the spinner and reselects the previously chosen type if it is still present;
     * otherwise the selection is left to the new adapter. An empty list throws
     * IllegalArgumentException.
     */
    fun setTypes(newTypes: List<HeightType>) {
        require(newTypes.isNotEmpty()) { "types must be non-empty" }
        val oldSelected = types.getOrNull(binding.typeSpinner.selectedItemPosition)
        
        types = newTypes
        populateTypeSpinner()

        if (oldSelected != null && newTypes.contains(oldSelected)) {
            val oldSelectedPos = newTypes.indexOf(oldSelected)
            binding.typeSpinner.setSelection(oldSelectedPos)
        }
    }

    /**
     * Follows the same steps as setDefault, but moves the wheel with setCurrentItem instead of
     * assigning currentItem.
     */
    fun setValue(limit: AltitudeLimit) {
        val (type, value) = splitLimit(limit)
        val fixedType = if (types.contains(type)) type else types.first()
        val localValue = fromFeet(fixedType, value)
        
        binding.typeSpinner.setSelection(types.indexOf(fixedType))
        updateWheel(fixedType)
        if (range != null)
            binding.wheel.setCurrentItem(range!!.indexOf(localValue))
        updateUnitVisibility(fixedType)
        updateUnitLabel()
        lastType = fixedType
    }
}
