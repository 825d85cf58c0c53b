package app.puzzle.listener

import android.graphics.Bitmap
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.ImageTrimUtils
import com.bratalia.puzzle.activity.StitchActivity
import com.bratalia.puzzle.bean.StitchBitmapData

object StitchLoopCoroutine {

    fun setStitchProgressFull(activity: StitchActivity) {
        activity.progressBar?.progress = 100
    }

    fun updateStitchProgress(activity: StitchActivity, step: Int) {
        // Fraction of pairs done: with 5 source bitmaps, step 2 gives 50.
        activity.progressBar?.progress = (step.toDouble() / (activity.sourceBitmaps.size - 1) * 100).toInt()
    }

    fun finishStitching(activity: StitchActivity) {
        activity.adapter.setBitmaps(activity.stitchedBitmaps)
        //dismiss loading dialog
        val dialog = DialogHelper.dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            DialogHelper.dialog = null
        }
    }

    /**
     * Runs off the main thread, and UI updates go through runOnUiThread. Trims the overlap between
     * each neighbouring pair, keeping one piece per source bitmap.
     */
    fun stitchLoop(activity: StitchActivity, borderMargin: Int) {
        val newBitmaps: ArrayList<Bitmap> = ArrayList()
        val newDataList: ArrayList<StitchBitmapData> = ArrayList()
        var i = 0
        while (i < activity.sourceBitmaps.size - 1) {
            // The previous pair's lower piece, already trimmed at its top, is trimmed again at its
            // bottom. The overlap is found between its whole source and the next source, as the
            // header and footer margins hold for whole screenshots only.
            var upper = if (newBitmaps.isEmpty()) activity.sourceBitmaps[i] else newBitmaps[newBitmaps.size - 1]
            i++
            val lowerSource = activity.sourceBitmaps[i]
            val trimmedPair: Array<Bitmap>? = try {
                var lower: Bitmap = lowerSource
                // Pairs of different width are kept whole.
                if (upper.width == lowerSource.width) {
                    // 16dp in pixels
                    val sampleStart = (16.0f * activity.applicationContext.resources.displayMetrics.density + 0.5f).toInt()
                    ImageTrimUtils.borderMargin = borderMargin
                    ImageTrimUtils.sampleStart = sampleStart
                    val upperSource = activity.sourceBitmaps[i - 1]
                    val cropHeight = ImageTrimUtils.findCropHeight(upperSource, lowerSource)
                    val offsets = ImageTrimUtils.findCropOffsets(cropHeight, upperSource, lowerSource)
                    // offsets[0] is a row of the source; the piece lacks the rows cut from its top.
                    upper = ImageTrimUtils.cropBitmap(upper, 0, 0, upper.width, offsets[0] - (upperSource.height - upper.height))
                    lower = if (offsets[1] != 0) {
                        ImageTrimUtils.cropBitmap(lowerSource, 0, offsets[1], lowerSource.width, lowerSource.height - offsets[1])
                    } else {
                        lowerSource
                    }
                }
                arrayOf(upper, lower)
            } catch (e: Exception) {
                null
            }
            // A failed pair stops the loop, but the pieces built so far are still published.
            if (trimmedPair == null) {
                activity.runOnUiThread {
                    setStitchProgressFull(activity)
                }
                break
            } else {
                if (newBitmaps.isEmpty()) {
                    newBitmaps.add(trimmedPair[0])
                    newDataList.add(StitchBitmapData(0, trimmedPair[0].height))
                } else {
                    newBitmaps[newBitmaps.size - 1] = trimmedPair[0]
                    newDataList[newDataList.size - 1].bottom = trimmedPair[0].height
                }
                // The first value is the rows cut from the top of lowerSource; bottom is the piece's
                // height.
                newDataList.add(StitchBitmapData(lowerSource.height - trimmedPair[1].height, trimmedPair[1].height))
                newBitmaps.add(trimmedPair[1])
            }
            // i is already incremented here, so the last pair reports 100.
            activity.runOnUiThread {
                updateStitchProgress(activity, i)
            }
        }
        activity.bitmapDataList = newDataList
        activity.stitchedBitmaps = newBitmaps
        activity.runOnUiThread {
            finishStitching(activity)
        }
    }

}
