package org.sollerel.BelraRo.util

import kotlin.math.cos
import kotlin.math.sin

/** Homogeneous 2D transformation matrices (3x3) and vectors for [RotMatrix]. */
object MatrixFactory {
    @JvmField
    val IDENTITY = RotMatrix(
        arrayOf(
            arrayOf(1.0, 0.0, 0.0),
            arrayOf(0.0, 1.0, 0.0),
            arrayOf(0.0, 0.0, 1.0)
        )
    )

    /** Rotation about the origin by [degrees]. */
    @JvmStatic
    fun rotation(degrees: Double): RotMatrix {
        // cos and sin take radians. With y up this turns counter-clockwise: 90 degrees maps (1, 0)
        // to (0, 1).
        val a = Math.toRadians(degrees)
        val c = cos(a)
        val s = sin(a)
        return RotMatrix(
            arrayOf(
                arrayOf(c, -s, 0.0),
                arrayOf(s, c, 0.0),
                arrayOf(0.0, 0.0, 1.0)
            )
        )
    }

    @JvmStatic
    fun translation(x: Double, y: Double): RotMatrix {
        // The shift sits in the third column, so it moves only vectors whose third component is 1.
        // For example, (2, 3) moved by (1, 1) gives (3, 4).
        return RotMatrix(
            arrayOf(
                arrayOf(1.0, 0.0, x),
                arrayOf(0.0, 1.0, y),
                arrayOf(0.0, 0.0, 1.0)
            )
        )
    }

    /** The point (x, y) as a homogeneous vector. */
    @JvmStatic
    fun vector(x: Double, y: Double): TripleVector {
        // The trailing 1 is what lets a translation act on the point.
        return TripleVector(arrayOf(x, y, 1.0))
    }
}
