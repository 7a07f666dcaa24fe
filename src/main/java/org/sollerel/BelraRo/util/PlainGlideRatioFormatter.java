/*
 * Declares no constructor, so it takes the parent's unitless glide-ratio mode and prints ratios
 * without a prefix.
 */
package org.sollerel.BelraRo.util;

public final class PlainGlideRatioFormatter extends GlideRatioFormatter {

    @Override
    public final String prefix() {
        return "";
    }
}
