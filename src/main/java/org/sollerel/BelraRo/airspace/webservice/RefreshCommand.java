/*
 * An abstract base with no members, extended by MessageRefreshCommand and RefreshSignal.
 */
package org.sollerel.BelraRo.airspace.webservice;

public abstract class RefreshCommand {
}
