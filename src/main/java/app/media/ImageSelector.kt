/*
 * Keeps one shared selector that hands a SelectConfig or CropCallback to the next screen through
 * its own fields, not through the intent. start stores the config and opens ImageSelectActivity.
 * startCrop stores the callback and passes path, x and y as extras to ImageCropActivity. Both
 * launch with FLAG_ACTIVITY_NEW_TASK, which lets a Context that isn't an Activity start them.
 */
package app.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.bratalia.puzzle.select.ImageCropActivity
import com.bratalia.puzzle.select.ImageSelectActivity

class ImageSelector {
    @JvmField
    var config: SelectConfig? = null
    var cropCallback: CropCallback? = null

    fun start(context: Context, config: SelectConfig) {
        this.config = config
        val intent = Intent(context, ImageSelectActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun startCrop(context: Context, path: String, x: Int, y: Int, cropCallback: CropCallback) {
        this.cropCallback = cropCallback
        val intent = Intent(context, ImageCropActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("path", path)
        intent.putExtra("x", x)
        intent.putExtra("y", y)
        context.startActivity(intent)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ImageSelector? = null
        fun getInstance(): ImageSelector {
            if (instance == null) {
                // The second null check inside the lock keeps two racing threads from each
                // creating an instance.
                synchronized(ImageSelector::class.java) {
                    if (instance == null) {
                        instance = ImageSelector()
                    }
                }
            }
            return instance!!
        }
    }
}
