package org.sollerel.BelraRo.widget.w

import org.sollerel.BelraRo.airspace.Height
import org.sollerel.BelraRo.airspace.HeightType

/**
 * Whether an airspace limit is given over the ground (alone or against a height above sea level),
 * so that the side view draws it along the terrain profile instead of as a flat line.
 */
val Height.isAgl: Boolean
    get() = type == HeightType.AGL || type == HeightType.AGL_AMSL || type == HeightType.AGL_AMSL_LOWER
