package org.sollerel.BelraRo.airspace.webservice;

import org.sollerel.BelraRo.util.DontObfuscate;

/**
 * EventBus event: the obstacle files and their database entries were deleted.
 */
public final class ObstaclesCleared implements DontObfuscate {
}
