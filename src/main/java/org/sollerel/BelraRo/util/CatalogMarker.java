/*
 * Declares an interface with no members, so implementing it adds only a type.
 */
package org.sollerel.BelraRo.util;

public interface CatalogMarker {
}
