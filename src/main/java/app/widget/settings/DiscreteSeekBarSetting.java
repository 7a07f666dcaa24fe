/*
 * Seek bar whose positions are indexes into allowedValues rather than a linear range. Both
 * mappings are overridden, and neither override reads the -1 bounds passed up.
 */
package app.widget.settings;

public abstract class DiscreteSeekBarSetting extends SeekBarSetting {
    public int[] allowedValues;

    public DiscreteSeekBarSetting(String name, int[] allowedValues, int defaultValue) {
        super(-1, -1, defaultValue,  name);
        this.allowedValues = allowedValues;
    }

    @Override
    public final int fromProgress(int progress) {
        // Out-of-range progress is clamped to the first or last entry.
        if (progress < 0) {
            return this.allowedValues[0];
        }
        if (progress >= this.allowedValues.length) {
            return this.allowedValues[this.allowedValues.length - 1];
        }
        return this.allowedValues[progress];
    }

    @Override
    public final int toProgress(int value) {
        // Find the closest value to @value.
        int closestValue = this.allowedValues[0];
        int closestDiff = Math.abs(value - closestValue);
        int closestValueProgress = 0;
        for (int index = 1; index < this.allowedValues.length; index++) {
            int diff = Math.abs(this.allowedValues[index] - value);
            // The strict comparison keeps the lower index on a tie: with {1000, 1250, 1500} and
            // 1125 the result is 0.
            if (diff < closestDiff) {
                closestValueProgress = index;
                closestDiff = diff;
            }
        }
        return closestValueProgress;
    }
}
