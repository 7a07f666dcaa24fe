/*
 * Immutable value holding a brightness level and two flags, compared and hashed on all three
 * fields.
 */
package org.sollerel.BelraRo.ui;

public final class BrightnessInfo {
    public final float brightness;
    public final boolean overridden;
    public final boolean fallback;

    public BrightnessInfo(final float brightness, final boolean overridden, final boolean fallback) {
        this.brightness = brightness;
        this.overridden = overridden;
        this.fallback = fallback;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BrightnessInfo)) return false;

        BrightnessInfo that = (BrightnessInfo) other;
        // Float.compare instead of ==, so NaN equals NaN and 0.0f differs from -0.0f, in line with
        // floatToIntBits in hashCode.
        if (Float.compare(this.brightness, that.brightness) != 0) return false;
        if (this.overridden != that.overridden) return false;
        if (this.fallback != that.fallback) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals with the 31 multiplier, e.g. true, false gives 961 times
        // the brightness bits plus 31.
        int result = Float.floatToIntBits(brightness);
        result = 31 * result + (this.overridden ? 1 : 0);
        result = 31 * result + (this.fallback ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "BrightnessInfo(" +
                "brightness=" + this.brightness + ", " +
                "overridden=" + this.overridden + ", " +
                "fallback=" + this.fallback + ")";
    }
}
