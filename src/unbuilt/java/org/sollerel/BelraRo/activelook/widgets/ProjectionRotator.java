package org.sollerel.BelraRo.activelook.widgets;

import com.google.android.gms.internal.mlkit_vision_barcode.v9_2;

import base.Pair2;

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

    public Pair2 rotate(double x, double y) {
        int xr = v9_2.x((x - this.originX) * this.cosAngle - (y - this.originY) * this.sinAngle + this.originX);
        int yr = v9_2.x((x - this.originX) * this.sinAngle + (y - this.originY) * this.cosAngle + this.originY);
        return new Pair2(xr, yr);
    }

    public Pair2 rotateInt(int x, int y) {
        int xr = v9_2.x((x - this.originX) * this.cosAngle - (y - this.originY) * this.sinAngle + this.originX);
        int yr = v9_2.x((x - this.originX) * this.sinAngle + (y - this.originY) * this.cosAngle + this.originY);
        return new Pair2(xr, yr);
    }
}
