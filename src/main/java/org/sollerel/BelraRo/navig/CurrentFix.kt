package org.sollerel.BelraRo.navig

import org.sollerel.BelraRo.SensorsLocation
import org.sollerel.BelraRo.info.FixProcessor

// The fix of the last 5 s (FixProcessor.currentFix), as the waypoint editor asks for it
internal fun FixProcessor.getCurrentFix(): SensorsLocation? = currentFix
