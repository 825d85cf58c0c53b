/*
 * Keeps the given array itself, not a copy, inverts it through an android Matrix, and hands out
 * copies through toArray.
 */
package app.puzzle.core.graphics.path

import android.graphics.Matrix

/**
 * The nine values of a 3x3 matrix, in the order of Matrix.getValues and Matrix.setValues.
 */
class MatrixValues(private val values: FloatArray) {

    /**
     * The matrix that undoes this one: the image view's bitmap-to-view matrix becomes view to
     * bitmap. A matrix that can't be inverted gives the identity.
     */
    fun inverse(): MatrixValues {
        val matrix = Matrix()
        matrix.setValues(values)
        val inverse = Matrix()
        // When matrix can't be inverted, invert leaves inverse as it was made, which is the
        // identity.
        matrix.invert(inverse)
        val result = FloatArray(9)
        inverse.getValues(result)
        return MatrixValues(result)
    }

    fun toArray(): FloatArray = values.copyOf()
}
