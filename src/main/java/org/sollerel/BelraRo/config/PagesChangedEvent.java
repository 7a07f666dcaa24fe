package org.sollerel.BelraRo.config;

import org.sollerel.BelraRo.util.DontObfuscate;

/**
 * Event to tell that the pages were changed.
 */
public class PagesChangedEvent implements DontObfuscate {
}
