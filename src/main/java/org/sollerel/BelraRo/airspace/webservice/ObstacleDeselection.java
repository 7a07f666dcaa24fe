/*
 * Value object identified only by countryId: equals compares that one field and hashCode returns
 * it unchanged. Two instances for the same country therefore match as keys in hash sets and maps.
 */
package org.sollerel.BelraRo.airspace.webservice;

/**
 * Deselect obstacles for specific country ID(s)
 */
public final class ObstacleDeselection
{
    public final int countryId;

    public ObstacleDeselection(int countryId) {
        this.countryId = countryId;
    }

    public String toString() {
        return "ObstacleDeselection(countryId=" + this.countryId + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ObstacleDeselection)) {
            return false;
        } else {
            var that = (ObstacleDeselection)other;
            return this.countryId == that.countryId;
        }
    }

    public int hashCode() {
        return this.countryId;
    }
}
