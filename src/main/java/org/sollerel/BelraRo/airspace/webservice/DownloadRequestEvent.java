/*
 * Has no fields or methods; it carries meaning only by its type.
 */
package org.sollerel.BelraRo.airspace.webservice;

public final class DownloadRequestEvent {
}
