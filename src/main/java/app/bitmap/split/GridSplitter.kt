/*
 * Holds a source bitmap and cuts it into columns × rows crops. setSource must run before split,
 * and SplitCoroutine runs split and passes the list to showListener. The piece at row r, column c
 * sits at index r * columns + c.
 */
package app.bitmap.split

import android.graphics.Bitmap
import app.puzzle.listener.ImageShowListener

/**
 * Cuts a picture into a grid of equal pieces, row by row from the top left.
 * columns is the number of pieces across and rows the number down; together they are
 * also the crop aspect, so a picture cropped to it gives square pieces.
 */
abstract class GridSplitter(val columns: Int, val rows: Int) {
    private var source: Bitmap? = null

    /**
     * Told of the pieces on the main thread once a split is done.
     */
    var showListener: ImageShowListener? = null

    fun setSource(src: Bitmap) {
        source = src
    }

    /**
     * Each piece is source width / columns by source height / rows; rows or columns of
     * pixels left over by the division are dropped at the right and bottom edges.
     */
    fun split(): ArrayList<Bitmap> {
        val src = source!!
        // For a 1000×601 source with 3 columns and 2 rows, pieces are 333×300, so the last pixel
        // column (1000 − 999) and the last row (601 − 600) go unused.
        val pieceWidth = src.width / columns
        val pieceHeight = src.height / rows
        val pieces = ArrayList<Bitmap>()
        for (row in 0 until rows) {
            for (col in 0 until columns) {
                pieces.add(Bitmap.createBitmap(src, col * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight))
            }
        }
        return pieces
    }
}
