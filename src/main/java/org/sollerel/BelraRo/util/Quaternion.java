package org.sollerel.BelraRo.util;

import java.io.Serializable;

/**
 * This class implements a simple quaternion type.
 */
public final class Quaternion
        implements Serializable
{

    /** Identity quaternion. */
    public static final Quaternion IDENTITY = new Quaternion(1, 0, 0, 0);

    /** Zero quaternion. */
    public static final Quaternion ZERO = new Quaternion(0, 0, 0, 0);

    /** The a component of the quaternion. */
    private final double q0;

    /** The b component of the quaternion. */
    private final double q1;

    /** The c component of the quaternion. */
    private final double q2;

    /** The d component of the quaternion. */
    private final double q3;

    /** i */
    public static final Quaternion UNIT_I = new Quaternion(0, 1, 0, 0);

    /** j */
    public static final Quaternion UNIT_J = new Quaternion(0, 0, 1, 0);

    /** k */
    public static final Quaternion UNIT_K = new Quaternion(0, 0, 0, 1);

    /** Serializable version identifier. */
    private static final long serialVersionUID = 20092012L;

    /**
     * Builds a quaternion from its components
     * @param q0 the first component
     * @param q1 the second component
     * @param q2 the third component
     * @param q3 the fourth component
     */
    public Quaternion(double q0, double q1, double q2, double q3)
    {
        this.q0 = q0;
        this.q1 = q1;
        this.q2 = q2;
        this.q3 = q3;
    }

    /**
     * Return the first component of the quaternion
     * @return the first component of the quaternion
     */
    public double getQ0()
    {
        return q0;
    }

    /**
     * Return the second component of the quaternion
     * @return the second component of the quaternion
     */
    public double getQ1()
    {
        return q1;
    }

    /**
     * Return the third component of the quaternion
     * @return the third component of the quaternion
     */
    public double getQ2()
    {
        return q2;
    }

    /**
     * Return the fourth component of the quaternion
     * @return the fourth component of the quaternion
     */
    public double getQ3()
    {
        return q3;
    }

    /**
     * Multiplies this quaternion by another one
     * @param q right term of the multiplication
     * @return product of this by q, in that order
     * @see #multiply(Quaternion, Quaternion)
     */
    public Quaternion multiplyBy(Quaternion q)
    {
        // this is the left factor, so a.multiplyBy(b) equals multiply(a, b).
        return multiply(this, q);
    }

    /**
     * Standard multiplication of two quaternions.
     * @param q1 left term of the multiplication
     * @param q2 right term of the multiplication
     * @return product of q1 by q2, in that order
     */
    public static Quaternion multiply(Quaternion q1, Quaternion q2)
    {
        final double a1 = q1.getQ0();
        final double b1 = q1.getQ1();
        final double c1 = q1.getQ2();
        final double d1 = q1.getQ3();

        final double a2 = q2.getQ0();
        final double b2 = q2.getQ1();
        final double c2 = q2.getQ2();
        final double d2 = q2.getQ3();

        // This is the Hamilton product, which is not commutative. With q1 = i and q2 = j the
        // result is k, and swapping them gives -k.
        final double s = a1 * a2 - b1 * b2 - c1 * c2 - d1 * d2;
        final double x = a1 * b2 + b1 * a2 + c1 * d2 - d1 * c2;
        final double y = a1 * c2 - b1 * d2 + c1 * a2 + d1 * b2;
        final double z = a1 * d2 + b1 * c2 - c1 * b2 + d1 * a2;
        return new Quaternion(s, x, y, z);
    }

    /**
     * Computes the inverse of the quaternion.
     * @return the inverse quaternion
     * @throws ZeroException if the squared norm is too close to zero
     */
    public Quaternion inverse()
            throws ZeroException
    {
        // scale is the squared norm, and the inverse is the conjugate divided by it. For example,
        // (0, 2, 0, 0) has scale 4, giving (0, -0.5, 0, 0), and their product is (1, 0, 0, 0).
        final double scale = q0 * q0 + q1 * q1 + q2 * q2 + q3 * q3;
        // ZERO and any quaternion with a tiny squared norm throw instead of dividing. A NaN
        // component fails this comparison, so it yields a NaN result instead of throwing.
        if (scale < 2.225074e-308) {
            throw new ZeroException();
        }
        return new Quaternion(q0 / scale, -q1 / scale, -q2 / scale, -q3 / scale);
    }

    /** Checks whether this instance is equal to another object.
     *  Two quaternions are equal if and only if they have
     *  exactly the same all four components.
     * @param other object to test for equality to this
     * @return true if two quaternions are equal
     */
    @Override
    public boolean equals(Object other)
    {

        if (this == other)
        {
            return true;
        }

        if (other instanceof Quaternion)
        {

            // The local q2 shadows the field of the same name, which is why the third component
            // below is read as this.q2.
            final Quaternion q2 = (Quaternion) other;

            // components are compared with ==, so +0 == -0 and NaN equals nothing
            return q0 == q2.getQ0()
                    && q1 == q2.getQ1()
                    && this.q2 == q2.getQ2()
                    && q3 == q2.getQ3();

        }
        else
        {

            return false;

        }
    }

    @Override
    public int hashCode()
    {
        // adding 0.0 maps -0 to +0, matching the == comparison in equals
        int result = 17;
        result = 31 * result + hashDouble(q0 + 0.0);
        result = 31 * result + hashDouble(q1 + 0.0);
        result = 31 * result + hashDouble(q2 + 0.0);
        result = 31 * result + hashDouble(q3 + 0.0);
        return result;
    }

    private static int hashDouble(double value)
    {
        final long bits = Double.doubleToLongBits(value);
        // This folds the 64 raw bits into 32, the same way Double.hashCode does.
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString()
    {
        return "[" + q0 + " " + q1 + " " + q2 + " " + q3 + "]";
    }

    public static class ZeroException
            extends Exception
    {
    }

}
