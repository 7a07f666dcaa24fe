package org.sollerel.BelraRo.airspace;

import org.sollerel.BelraRo.util.DontObfuscate;

/**
 * EventBus event: the state of an airspace was changed by the user.
 */
public class AirspaceUpdatedEvent implements DontObfuscate {
}
