package org.sollerel.BelraRo.airspace;

import org.sollerel.BelraRo.util.DontObfuscate;

/**
 * EventBus event: the airspaces were (re)loaded.
 */
public class AirspaceLoadedEvent implements DontObfuscate {
}
