/*
 * Empty marker interface: implementing it adds a type, not methods.
 */
package org.sollerel.BelraRo.ui;

public interface UiMarker
{
}
