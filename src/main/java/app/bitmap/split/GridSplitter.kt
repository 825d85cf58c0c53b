package app.bitmap.split

import android.graphics.Bitmap
import app.puzzle.listener.ImageShowListener

/**
 * Cuts a picture into a grid of equal pieces, row by row from the top left.
 * pieceWidth is the number of pieces across and pieceHeight the number down; together they are
 * also the crop aspect, so a picture cropped to it gives square pieces.
 */
abstract class GridSplitter(val pieceWidth: Int, val pieceHeight: Int) {
    private var source: Bitmap? = null

    /**
     * Told of the pieces on the main thread once a split is done.
     */
    var showListener: ImageShowListener? = null

    fun setSource(src: Bitmap) {
        source = src
    }

    /**
     * Each piece is source width / pieceWidth by source height / pieceHeight; rows or columns of
     * pixels left over by the division are dropped at the right and bottom edges.
     */
    fun split(): ArrayList<Bitmap> {
        val src = source!!
        val w = src.width / pieceWidth
        val h = src.height / pieceHeight
        val pieces = ArrayList<Bitmap>()
        for (row in 0 until pieceHeight) {
            for (col in 0 until pieceWidth) {
                pieces.add(Bitmap.createBitmap(src, col * w, row * h, w, h))
            }
        }
        return pieces
    }
}
