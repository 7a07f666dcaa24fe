/*
 * Holds a matched pair of homogeneous matrices, forward from the gg plane to the screen and
 * inverse from the screen back, and converts screen points to gg points. matrix is another
 * reference to the forward matrix and is left out of equals and hashCode, which use only the two
 * matrices.
 */
package geodesy;

import java.util.Objects;

import org.sollerel.BelraRo.util.MatrixFactory;
import org.sollerel.BelraRo.util.RotMatrix;

/**
 * Coordinate transformation between the gg plane ({@link PlanarPoint}) and the xy plane of the
 * screen, in both directions.
 */
public final class Transformation {
    public final RotMatrix forward;
    public final RotMatrix inverse;
    /** The forward matrix under the name the terrain map uses. */
    public final RotMatrix matrix;

    public Transformation(RotMatrix ggToXyRot, RotMatrix xyToGgRot) {
        this.forward = ggToXyRot;
        this.inverse = xyToGgRot;
        this.matrix = ggToXyRot;
    }

    /**
     * Applies the inverse matrix, so the arguments are screen coordinates and the result is a gg
     * point after dividing by the homogeneous W.
     */
    public final PlanarPoint transformPoint(double x, double y) {
        var v = MatrixFactory.vector(x, y);
        var ggV = inverse.transform(v);
        return new PlanarPoint(ggV.values[0] / ggV.values[2], ggV.values[1] / ggV.values[2]);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Transformation)) {
            return false;
        }
        Transformation t = (Transformation) other;
        if (!Objects.equals(forward, t.forward)) {
            return false;
        }
        if (!Objects.equals(inverse, t.inverse)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Built from the same two fields that equals compares, so equal transformations always
        // hash alike.
        return inverse.hashCode() + forward.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Transformation(ggToXyRot=" + forward + ", xyToGgRot=" + inverse + ")";
    }
}
