/*
 * Stateless helpers that share only the AppUtils log tag; the private constructor prevents
 * instances. openUrl and saveBitmap report failure through the log, and saveBitmap also through
 * false, instead of throwing.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's static helpers: open a link, decode, stack and save bitmaps, the ad environment check.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Opens url in whatever app handles it; called with the application context, so it starts a
     * new task.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AppUtils", "no app opens " + url, e);
        }
    }

    /**
     * Stacks bottom under top, scaled to top's width, as the stitch list shows every photo at one
     * width.
     */
    public static Bitmap stackBitmaps(Bitmap top, Bitmap bottom) {
        // With top 1080 wide and bottom 720×480, bottomHeight = 480 × 1080 / 720 = 720. The result
        // is 1080 wide and as tall as top's height plus 720.
        int bottomHeight = bottom.getHeight() * top.getWidth() / bottom.getWidth();
        Bitmap merged = Bitmap.createBitmap(top.getWidth(),
                top.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(top, 0, 0, null);
        // A null source rect draws all of bottom, scaled into the band under top.
        canvas.drawBitmap(bottom, null,
                new Rect(0, top.getHeight(), top.getWidth(), top.getHeight() + bottomHeight), null);
        return merged;
    }

    /**
     * Writes bitmap to path at full quality; false when the file can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG ignores the quality; try-with-resources closes the stream whether compress
            // returns true or false.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("AppUtils", "can't write " + path, e);
            return false;
        }
    }

    /**
     * Whether this environment may show ads: ads are fetched, so only with a network connection.
     */
    public static boolean mayShowAds(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and no active network end in false.
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // isConnected is false for a network that is still connecting.
        return info != null && info.isConnected();
    }
}
