/*
 * Static helpers with no shared state: scale factors and a center-crop matrix from view and bitmap
 * sizes, a density conversion, a total-memory reading, and a blur. blur runs a row pass that
 * writes per-channel arrays, then a column pass that reads those arrays and writes the final
 * pixels. The passes must therefore stay in that order.
 */
package app.puzzle.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * totalMemory holds ActivityManager.MemoryInfo.totalMem, the device's total memory in bytes.
     */
    public static class MemorySnapshot {
        public long totalMemory = 0L;
    }

    public static MemorySnapshot getMemorySnapshot(Context context) {
        MemorySnapshot snapshot = new MemorySnapshot();
        ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        snapshot.totalMemory = memoryInfo.totalMem;
        return snapshot;
    }

    /**
     * Enlarges when the shorter side is under 640: 320x480 gives a ratio of 0.5 and returns 2.0. A
     * shorter side of 640 or more, or of zero or less, returns 1.0.
     */
    public static float getScale(int width, int height) {
        float ratio = Math.min(width, height) / 640.0F;
        if ((ratio < 1.0F) && (ratio > 0.0F)) {
            return 1.0F / ratio;
        }
        return 1.0F;
    }

    /**
     * With a density of 2.0, 8 dp becomes 16 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Centers the bitmap on the view, then scales about the view's center by the larger ratio so
     * the bitmap covers the view. For a 100x100 view and a 200x100 bitmap: translate (-50, 0),
     * scale max(0.5, 1.0) = 1.0, so 50 px overflow on each side.
     */
    public static Matrix createCenterCropMatrix(float viewWidth, float viewHeight,
                                                float bitmapWidth, float bitmapHeight) {
        float scale = Math.max(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        Matrix matrix = new Matrix();
        matrix.postTranslate((viewWidth - bitmapWidth) / 2.0F,
                (viewHeight - bitmapHeight) / 2.0F);
        matrix.postScale(scale, scale, viewWidth / 2.0F, viewHeight / 2.0F);
        return matrix;
    }

    /**
     * Takes the larger ratio, the same cover scale createCenterCropMatrix uses: a 100x100 view on
     * a 200x50 bitmap gives max(0.5, 2.0) = 2.0.
     */
    public static float getScaleToFit(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        return Math.max((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
    }

    /**
     * Blurs a mutable copy, so source keeps its pixels; returns null when radius is under 1 or the
     * copy is recycled. Alpha bytes pass through, and only red, green and blue are averaged.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(source.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        if (bitmap.isRecycled()) {
            return null;
        }
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        int div = radius + radius + 1;
        int[] reds = new int[size];
        int[] greens = new int[size];
        int[] blues = new int[size];
        int[] edges = new int[Math.max(width, height)];
        // half is radius + 1, the peak weight; the weights radius + 1 - |k| across the window add
        // up to half * half, e.g. 11 * 11 = 121 for radius 10.
        int half = div + 1 >> 1;
        int divSum = half * half;
        // A weighted sum is at most 255 * divSum, so this table turns any sum into its average, 0
        // to 255, by lookup instead of division.
        int tableSize = divSum * 256;
        int[] divTable = new int[tableSize];
        for (int k = 0; k < tableSize; k++) {
            divTable[k] = k / divSum;
        }
        // 滑动窗口中每个像素的 r、g、b
        int[][] stack = new int[div][3];
        int weightBase = radius + 1;
        int yi = 0;
        int yw = 0;
        // 水平方向模糊
        for (int y = 0; y < height; y++) {
            // Sum is the weighted window total. Out holds the plain totals of the center and the
            // samples left of it, and In holds those right of it, so each slide needs only
            // additions and subtractions.
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOut = 0;
            int greenOut = 0;
            int blueOut = 0;
            int redIn = 0;
            int greenIn = 0;
            int blueIn = 0;
            // Fills the window for x = 0; positions outside the row are clamped, so the edge pixel
            // repeats.
            for (int k = -radius; k <= radius; k++) {
                int pixel = pixels[Math.min(maxX, Math.max(k, 0)) + yi];
                int[] entry = stack[k + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = weightBase - Math.abs(k);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                if (k > 0) {
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                } else {
                    redOut += entry[0];
                    greenOut += entry[1];
                    blueOut += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                reds[yi] = divTable[redSum];
                greens[yi] = divTable[greenSum];
                blues[yi] = divTable[blueSum];
                // Subtracting Out lowers every left-side weight by one, which removes the oldest
                // sample at weight 1. The new right sample is then added to In and In to Sum,
                // raising the right-side weights. Finally, the new center sample moves from In to
                // Out.
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOut -= entry[0];
                greenOut -= entry[1];
                blueOut -= entry[2];
                if (y == 0) {
                    // The entering column, clamped to the last one, is computed on row 0 and
                    // reused for every later row.
                    edges[x] = Math.min(x + radius + 1, maxX);
                }
                int pixel = pixels[yw + edges[x]];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redIn += entry[0];
                greenIn += entry[1];
                blueIn += entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                redOut += entry[0];
                greenOut += entry[1];
                blueOut += entry[2];
                redIn -= entry[0];
                greenIn -= entry[1];
                blueIn -= entry[2];
                yi++;
            }
            yw += width;
        }
        // 垂直方向模糊
        for (int x = 0; x < width; x++) {
            int yp = -radius * width;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOut = 0;
            int greenOut = 0;
            int blueOut = 0;
            int redIn = 0;
            int greenIn = 0;
            int blueIn = 0;
            for (int k = -radius; k <= radius; k++) {
                int index = Math.max(0, yp) + x;
                int[] entry = stack[k + radius];
                entry[0] = reds[index];
                entry[1] = greens[index];
                entry[2] = blues[index];
                int weight = weightBase - Math.abs(k);
                redSum += reds[index] * weight;
                greenSum += greens[index] * weight;
                blueSum += blues[index] * weight;
                if (k > 0) {
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                } else {
                    redOut += entry[0];
                    greenOut += entry[1];
                    blueOut += entry[2];
                }
                // yp stays on the last row once k reaches maxY, so images shorter than the window
                // repeat their last row.
                if (k < maxY) {
                    yp += width;
                }
            }
            int index = x;
            int stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // Keeps each pixel's original alpha byte and replaces its color bytes.
                pixels[index] = pixels[index] & 0xff000000
                        | divTable[redSum] << 16
                        | divTable[greenSum] << 8
                        | divTable[blueSum];
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOut -= entry[0];
                greenOut -= entry[1];
                blueOut -= entry[2];
                if (x == 0) {
                    // Same caching as in the row pass, stored as a row offset; y + weightBase is y
                    // + radius + 1.
                    edges[y] = Math.min(y + weightBase, maxY) * width;
                }
                int p = edges[y] + x;
                entry[0] = reds[p];
                entry[1] = greens[p];
                entry[2] = blues[p];
                redIn += entry[0];
                greenIn += entry[1];
                blueIn += entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                redOut += entry[0];
                greenOut += entry[1];
                blueOut += entry[2];
                redIn -= entry[0];
                greenIn -= entry[1];
                blueIn -= entry[2];
                index += width;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
