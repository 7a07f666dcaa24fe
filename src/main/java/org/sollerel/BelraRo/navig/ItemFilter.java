/*
 * Single-method predicate that decides whether a waypoint is accepted.
 */
package org.sollerel.BelraRo.navig;

public interface ItemFilter {
        public boolean accept(Waypoint waypoint);
    }
