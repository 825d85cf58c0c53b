/*
 * doInBackground takes the first bitmap and inverts the copied imageMatrix. It then hands a
 * mutable ARGB_8888 copy of the bitmap to a subclass's drawPaths, and that copy is the task's
 * result.
 */
package app.puzzle.core.graphics.path

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.AsyncTask

/**
 * Bakes a layer of finger paths into a copy of the bitmap it is executed with. The paths are
 * kept in view coordinates over an image shown through imageMatrix (bitmap to view); subclasses
 * draw them in drawPaths through the inverse matrix. Without paths the bitmap passes through.
 */
open class PathMaskBase(imageMatrix: Matrix, private val hasPaths: Boolean) :
    AsyncTask<Bitmap?, Void?, Bitmap?>() {

    /** Copied when the task is made: the view may reset its own matrix while the task runs. */
    val imageMatrix = Matrix(imageMatrix)

    override fun doInBackground(vararg bitmaps: Bitmap?): Bitmap? {
        // A null first argument gives a null result.
        val bitmap = bitmaps[0] ?: return null
        if (!hasPaths) return bitmap
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        val viewToBitmap = Matrix()
        // The matrix goes through float arrays into MatrixValues.inverse and back; a singular
        // imageMatrix gives the identity, so the paths are drawn unmapped.
        viewToBitmap.setValues(MatrixValues(values).inverse().toArray())
        // The input bitmap stays unchanged; the Canvas needs the mutable copy.
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        drawPaths(Canvas(result), viewToBitmap)
        return result
    }

    /**
     * Draws the paths onto the bitmap's canvas, each mapped by viewToBitmap.
     */
    open fun drawPaths(canvas: Canvas, viewToBitmap: Matrix) {}
}
