package app.media

import android.graphics.Bitmap

/**
 * ImageSelector holds one per startCrop call; both methods do nothing unless overridden.
 */
interface CropCallback {
    fun cropImage(bitmap: Bitmap) {}

    fun cropCancel() {}
}
