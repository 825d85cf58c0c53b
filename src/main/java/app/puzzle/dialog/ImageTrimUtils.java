/*
 * Compares pixel rows between two bitmaps to find where their content stops matching or where the
 * two overlap, and crops a bitmap to a region. Rows count as similar by per-channel color
 * difference, and a row counts as uniform when few neighboring samples change. The public statics
 * borderMargin and sampleStart shape every search.
 */
package app.puzzle.dialog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageTrimUtils {

    // check a row is not a single color or similar
    private static final int similarThreshold = 30;

    /**
     * findCropOffsets skips rows closer than this to the top of cropped, or to either end of
     * layCrop.
     */
    public static int borderMargin = 100;

    public static int sampleStart;

    /**
     * 查找裁剪高度
     */
    public static int findCropHeight(Bitmap cropped, Bitmap layout) {
        int navigationBarHeight =
            Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier(
                    "navigation_bar_height", "dimen", "android"));
        int topStatus = Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier(
                    "status_bar_height", "dimen", "android"));
        int cropHeight = cropped.getHeight();
        int startHeightC = cropHeight - navigationBarHeight;
        int startHeightL = layout.getHeight() - navigationBarHeight;
        // Both images are walked upward in step, aligned at their bottoms above the navigation
        // bar: with heights 2000 and 2400 and a 100 px bar, cropped row 1900 is compared with
        // layout row 2300.
        for (int i = startHeightC; i > topStatus; i--, startHeightL--) {
            // Reaching the status bar in layout without a differing row returns the full height.
            if (startHeightL <= topStatus) {
                return cropHeight;
            }
            int rowCropped[] = new int[cropped.getWidth()];
            cropped.getPixels(rowCropped, 0, cropped.getWidth(), 0, i, cropped.getWidth(), 1);
            if (!isUniformRow(rowCropped)) {
                int[] rowLayout = new int[layout.getWidth()];
                layout.getPixels(rowLayout, 0, layout.getWidth(), 0, startHeightL,
                        layout.getWidth(), 1);
                if (!isSimilarRow(rowCropped, rowLayout)) {
                    return i;
                }
            }
        }
        return cropHeight;
    }

    /**
     * 查找两张图中相似行的Y偏移
     */
    public static int[] findCropOffsets(int lowestCutOffCrop, Bitmap cropped,
                                        Bitmap layCrop) {
        int offsets[] = new int[2];
        int similarCounter = 0;
        // Scans cropped upward from just above lowestCutOffCrop; for each row with detail, it
        // scans layCrop downward within the margins.
        for (int i = lowestCutOffCrop - 1; i > borderMargin; i--) {
            int rowCropped[] = new int[cropped.getWidth()];
            cropped.getPixels(rowCropped, 0, cropped.getWidth(), 0, i, cropped.getWidth(), 1);
            if (!isUniformRow(rowCropped)) {
                for (int j = borderMargin; j < Math.min(lowestCutOffCrop, layCrop.getHeight() - borderMargin);
                     j++) {
                    int[] rowLayout = new int[layCrop.getWidth()];
                    layCrop.getPixels(rowLayout, 0, layCrop.getWidth(), 0, j,
                            layCrop.getWidth(), 1);
                    if (isSimilarRow(rowCropped, rowLayout)) {
                        // The counter covers every similar pair across the whole search; the pair
                        // found once it has reached 10 is returned, moved up 10 rows in each
                        // image. Without one, both offsets stay 0.
                        if (similarCounter >= 10) {
                            offsets[0] = i - 10;
                            offsets[1] = j - 10;
                            return offsets;
                        }
                        similarCounter++;
                    }
                }
            }
        }
        return offsets;
    }

    public static boolean isUniformRow(int[] row) {
        int changeCounter = 0;
        // Compares every second index with the pixel before it, stopping once more than 30 changes
        // are seen.
        for (int index = sampleStart, size = row.length - sampleStart; index < size; index = index + 2) {
            if (row[index] != row[index - 1]) {
                changeCounter++;
            }
            if (changeCounter > similarThreshold) return false;
        }
        return true;
    }

    /**
     * Compares up to the shorter length. A pixel differs when red is off by more than 50, green by
     * more than 16 or blue by more than 40, and the tenth differing pixel makes the rows
     * dissimilar.
     */
    public static boolean isSimilarRow(int[] row1, int[] row2) {
        int changeCounter = 0;
        for (int i = 0, len = Math.min(row1.length, row2.length); i < len; i++) {
            if (row1[i] != row2[i]) {
                try {
                    int r1 = Color.red(row1[i]);
                    int g1 = Color.green(row1[i]);
                    int b1 = Color.blue(row1[i]);
                    int r2 = Color.red(row2[i]);
                    int g2 = Color.green(row2[i]);
                    int b2 = Color.blue(row2[i]);
                    int dr = Math.abs(r1 - r2);
                    int dg = Math.abs(g1 - g2);
                    int db = Math.abs(b1 - b2);
                    if (dr > 50 || dg > 16 || db > 40) {
                        changeCounter++;
                    }
                    if (changeCounter >= 10)
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 裁剪bitmap
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int bitmapX, int startHeight, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, bitmapX, startHeight,
                (width > 0) ? width : bitmap.getWidth(), (height > 0) ? height : bitmap.getHeight());
    }

}
