/*
 * Immutable value made of an int top and an optional course and wind, with equality and hashing by
 * content in which two nulls match.
 */
package org.sollerel.BelraRo.activelook.widgets;

import kotlin.jvm.internal.Intrinsics;

public final class LastNavDirection {
    public final int top;
    public final Integer course;
    public final Integer wind;

    public LastNavDirection(int top, Integer course, Integer wind) {
        this.top = top;
        this.course = course;
        this.wind = wind;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LastNavDirection)) return false;
        LastNavDirection derived = (LastNavDirection) other;
        if (this.top != derived.top) return false;
        if (!Intrinsics.areEqual(this.course, derived.course)) return false;
        if (!Intrinsics.areEqual(this.wind, derived.wind)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the three fields with the multiplier 31, a null counting as 0, so it agrees with
        // equals. For top 1, course 2 and wind null the hash is (31 + 2) * 31 = 1023.
        int result = this.top * 31;
        Integer course = this.course;
        int withCourse = (result + (course == null ? 0 : course.hashCode())) * 31;
        Integer wind = this.wind;
        return withCourse + (wind == null ? 0 : wind.hashCode());
    }

    @Override
    public String toString() {
        return "LastNavDirection(top=" + this.top + ", course=" + this.course + ", wind=" + this.wind + ")";
    }
}
