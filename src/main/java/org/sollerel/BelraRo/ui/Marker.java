/*
 * Empty interface with no members, usable only as a type tag.
 */
package org.sollerel.BelraRo.ui;

public interface Marker {
}
