/*
 * Holds a 3x3 matrix of doubles that can be multiplied by another matrix and applied to
 * 3-component vectors or to 2D points in homogeneous form (x, y, 1). The constructor rejects any
 * other shape, so every method can index rows and columns 0 to 2 without bounds checks. Equality
 * and hashing compare the array contents rather than the array references.
 */
package org.sollerel.BelraRo.util

data class RotMatrix(val matrix: Array<Array<Double>>) {

    /**
     * Throws a RuntimeException if there are not exactly 3 rows or if any row does not have
     * exactly 3 entries; nothing else about the values is checked.
     */
    init {
        if (matrix.size != 3) {
            throw RuntimeException("Matrix MUST be 3x3")
        }
        for (a in matrix) {
            if (a.size != 3) {
                throw RuntimeException("Matrix MUST be 3x3")
            }
        }
    }

    /**
     * Returns this × other, so transforming with the result applies other first and then this;
     * entry (i, j) is row i of this dotted with column j of other.
     */
    fun multiply(other: RotMatrix): RotMatrix {
        return RotMatrix(
            Array(3) { i ->
                Array(3) { j ->
                    (0..2).sumOf { k ->
                        matrix[i][k] * other.matrix[k][j]
                    }
                }
            }
        )
    }

    /** The rows of the matrix applied to the homogeneous point (x, y, 1): projectX/projectW is the screen x. */
    fun projectX(x: Double, y: Double): Double = matrix[0][0] * x + matrix[0][1] * y + matrix[0][2]
    fun projectY(x: Double, y: Double): Double = matrix[1][0] * x + matrix[1][1] * y + matrix[1][2]
    fun projectW(x: Double, y: Double): Double = matrix[2][0] * x + matrix[2][1] * y + matrix[2][2]

    /**
     * Returns M·v: component i is row i dotted with v.values, which must hold at least 3 entries.
     */
    fun transform(v: TripleVector): TripleVector {
        return TripleVector(
            Array(3) { i ->
                (0..2).sumOf { k ->
                    matrix[i][k] * v.values[k]
                }
            }
        )
    }

    /**
     * Data classes compare Array properties by reference, so contentDeepEquals is needed for two
     * separately built matrices with equal entries to be equal; hashCode below matches it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RotMatrix
        return matrix.contentDeepEquals(other.matrix)
    }

    fun transformX(x: Double, y: Double): Double {
        return matrix[0][0] * x + matrix[0][1] * y + matrix[0][2]
    }

    fun transformY(x: Double, y: Double): Double {
        return matrix[1][0] * x + matrix[1][1] * y + matrix[1][2]
    }

    fun transformW(x: Double, y: Double): Double {
        return matrix[2][0] * x + matrix[2][1] * y + matrix[2][2]
    }

    override fun hashCode(): Int {
        return matrix.contentDeepHashCode()
    }
}
