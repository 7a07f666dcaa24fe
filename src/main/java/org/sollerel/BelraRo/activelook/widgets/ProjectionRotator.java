/*
 * Rotates points about a fixed origin by a whole-degree angle and rounds the results to ints. The
 * sine and cosine are computed once in the constructor and reused for every call.
 */
package org.sollerel.BelraRo.activelook.widgets;

import kotlin.math.MathKt;

import kotlin.Pair;

public final class ProjectionRotator {
    public final int originX;
    public final int originY;
    public final double sinAngle;
    public final double cosAngle;

    public ProjectionRotator(int originX, int originY, int angle) {
        this.originX = originX;
        this.originY = originY;
        double rad = angle * Math.PI / 180;
        this.sinAngle = Math.sin(rad);
        this.cosAngle = Math.cos(rad);
    }

    public Pair rotate(double x, double y) {
        // Standard 2D rotation of the offset from the origin: with origin (0, 0) and angle 90, the
        // point (10, 0) maps to (0, 10).
        int xr = MathKt.roundToInt((x - this.originX) * this.cosAngle - (y - this.originY) * this.sinAngle + this.originX);
        int yr = MathKt.roundToInt((x - this.originX) * this.sinAngle + (y - this.originY) * this.cosAngle + this.originY);
        return new Pair(xr, yr);
    }

    /**
     * Same arithmetic as rotate, for int input.
     */
    public Pair rotateInt(int x, int y) {
        int xr = MathKt.roundToInt((x - this.originX) * this.cosAngle - (y - this.originY) * this.sinAngle + this.originX);
        int yr = MathKt.roundToInt((x - this.originX) * this.sinAngle + (y - this.originY) * this.cosAngle + this.originY);
        return new Pair(xr, yr);
    }
}
