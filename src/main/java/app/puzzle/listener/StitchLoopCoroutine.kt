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
        val newBitmapDatas: ArrayList<StitchBitmapData> = ArrayList()
        var i = 0
        while (i < activity.sourceBitmaps.size - 1) {
            // The previous pair's lower piece, already trimmed at its top, is trimmed again at its
            // bottom. The overlap is found between its whole source and the next source, as the
            // header and footer margins hold for whole screenshots only.
            var bitmap0 = if (newBitmaps.isEmpty()) activity.sourceBitmaps[i] else newBitmaps[newBitmaps.size - 1]
            i++
            val bitmap1 = activity.sourceBitmaps[i]
            val crop: Array<Bitmap>? = try {
                var newBitmap1: Bitmap = bitmap1
                // Pairs of different width are kept whole.
                if (bitmap0.width == bitmap1.width) {
                    // 16dp in pixels
                    val maxDelta = (16.0f * activity.applicationContext.resources.displayMetrics.density + 0.5f).toInt()
                    ImageTrimUtils.borderMargin = borderMargin
                    ImageTrimUtils.sampleStart = maxDelta
                    val source0 = activity.sourceBitmaps[i - 1]
                    val cropHeight = ImageTrimUtils.findCropHeight(source0, bitmap1)
                    val arr = ImageTrimUtils.findCropOffsets(cropHeight, source0, bitmap1)
                    // arr[0] is a row of the source; the piece lacks the rows cut from its top.
                    bitmap0 = ImageTrimUtils.cropBitmap(bitmap0, 0, 0, bitmap0.width, arr[0] - (source0.height - bitmap0.height))
                    newBitmap1 = if (arr[1] != 0) {
                        ImageTrimUtils.cropBitmap(bitmap1, 0, arr[1], bitmap1.width, bitmap1.height - arr[1])
                    } else {
                        bitmap1
                    }
                }
                arrayOf(bitmap0, newBitmap1)
            } catch (e: Exception) {
                null
            }
            // A failed pair stops the loop, but the pieces built so far are still published.
            if (crop == null) {
                activity.runOnUiThread {
                    setStitchProgressFull(activity)
                }
                break
            } else {
                if (newBitmaps.isEmpty()) {
                    newBitmaps.add(crop[0])
                    newBitmapDatas.add(StitchBitmapData(0, crop[0].height))
                } else {
                    newBitmaps[newBitmaps.size - 1] = crop[0]
                    newBitmapDatas[newBitmapDatas.size - 1].bottom = crop[0].height
                }
                // The first value is the rows cut from the top of bitmap1; bottom is the piece's
                // height.
                newBitmapDatas.add(StitchBitmapData(bitmap1.height - crop[1].height, crop[1].height))
                newBitmaps.add(crop[1])
            }
            // i is already incremented here, so the last pair reports 100.
            activity.runOnUiThread {
                updateStitchProgress(activity, i)
            }
        }
        activity.bitmapDataList = newBitmapDatas
        activity.stitchedBitmaps = newBitmaps
        activity.runOnUiThread {
            finishStitching(activity)
        }
    }

}
