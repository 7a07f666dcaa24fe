/*
 * Instruction for a connected line through a list of points, each a Kotlin Pair of numbers, which
 * GlassProcessor passes to drawPolyline as is. Equality and hashing defer to the list, so point
 * order matters.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class GWPolyline extends GWInstruction {

    /**
     * Stored as given without a copy, so later changes to the caller's list show through here and
     * in equals and hashCode.
     */
    public final List points;

    @Override
    public final GWInstruction translate(int offsetX, int offsetY) {
        Iterable pointList = (Iterable) this.points;
        // Presized to the point count, or to 10 if the iterable is not a collection. Each Pair
        // must hold Number values or the cast fails; for example (1,2) with offset (5,5) becomes
        // (6,7).
        ArrayList moved = new ArrayList(CollectionsKt.collectionSizeOrDefault(pointList, 10));
        for (Pair point : (Iterable<Pair>) pointList) {
            moved.add(new Pair(
Integer.valueOf(((Number) point.getFirst()).intValue() + offsetX),
                    Integer.valueOf(((Number) point.getSecond()).intValue() + offsetY)));
        }
        return new GWPolyline(moved);
    }

    public GWPolyline(List points) {
        super();
        this.points = (List)points;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GWPolyline) {
                GWPolyline polyline = (GWPolyline)other;
                return Intrinsics.areEqual((Object)this.points, (Object)polyline.points);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.points.hashCode();
    }

    @Override
    public final String toString() {
        return "GWPolyline(points=" + this.points + ")";
    }
}
