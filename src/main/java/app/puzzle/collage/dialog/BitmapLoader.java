/*
 * Decodes a file twice: first only its bounds, then its pixels at a power-of-two sample size
 * chosen from those bounds.
 */
package app.puzzle.collage.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files for on-screen use, halving the size until the longer side is at most
 * MAX_SIDE.
 */
public class BitmapLoader {
    public static final int MAX_SIDE = 1280;

    /** Null when the file can't be decoded. */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 4000×3000 photo, 4000 and 2000 exceed 1280 but 1000 does not, so sample is 4 and
        // the bitmap comes out about 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
