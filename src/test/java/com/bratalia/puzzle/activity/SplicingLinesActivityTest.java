/*
 * Robolectric tests of SplicingLinesActivity, which joins photos into one image: the first photo
 * whole, then for each further photo a black separator row and that photo's share of the band
 * chosen in the crop view. The test photos are two-coloured PNG temp files passed as the
 * "photo_path" string array extra. The saved result is read back from the "photo_path" extra of
 * the PreviewImgActivity intent the activity starts as it finishes. The second test sets the
 * activity's state by hand and feeds a one-row photo straight to SplicingBitmapTarget.
 */
package com.bratalia.puzzle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.bratalia.puzzle.view.splicing.SplicingLinesCropImageView;
import com.linawlkj.ysbappp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.puzzle.core.crop.window.CropEdge;
import app.puzzle.listener.SplicingBitmapTarget;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplicingLinesActivityTest {

    /** A 60-wide PNG: the upper half in top, the lower half in bottom. */
    private static String photo(int height, int top, int bottom) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(top);
        // For height 100, rows 0..49 keep the top colour and rows 50..99 get the bottom one; for
        // height 1, height / 2 is 0, so the single row takes the bottom colour.
        for (int y = height / 2; y < height; y++) for (int x = 0; x < 60; x++) bitmap.setPixel(x, y, bottom);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the input photos carry exact colours; only the saved output is
            // checked with a tolerance.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static SplicingLinesActivity open(String... paths) {
        Intent intent = new Intent().putExtra("photo_path", paths);
        return Robolectric.buildActivity(SplicingLinesActivity.class, intent).setup().get();
    }

    /** JPEG halves the colour resolution, so a 1-px row takes on some of its neighbour's colour. */
    private static void assertColor(int expected, Bitmap bitmap, int y) {
        // Column 30 is the middle of the 60-pixel width. A channel may differ by up to 63, which
        // still tells apart the saturated colours used here, since each pair differs by 255 in at
        // least one channel.
        int actual = bitmap.getPixel(30, y);
        assertTrue("row " + y, Math.abs(Color.red(expected) - Color.red(actual)) < 64
                && Math.abs(Color.green(expected) - Color.green(actual)) < 64
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 64);
    }

    private static String savedPath(SplicingLinesActivity activity) throws InterruptedException {
        // Saving ends with the activity finishing, so the preview intent is read only once
        // isFinishing is true; waitFor fails the test if that never happens.
        StitchActivityTest.waitFor(activity::isFinishing);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImgActivity.class.getName(), preview.getComponent().getClassName());
        return preview.getStringExtra("photo_path");
    }

    @Test
    public void firstPhotoWholeThenASeparatorAndTheBandOfEachOther() throws Exception {
        SplicingLinesActivity activity = open(photo(100, Color.RED, Color.YELLOW),
                photo(100, Color.CYAN, Color.GREEN), photo(200, Color.MAGENTA, Color.BLUE));
        SplicingLinesCropImageView view = activity.cropView;
        // The drag below uses the band's screen coordinates, so the crop box must exist and the
        // first photo must be laid out first.
        StitchActivityTest.waitFor(() -> view.getCropBox() != null && view.bitmapRect.height() > 0);

        // The user drags the band's top edge to the middle of the photo.
        RectF rect = view.bitmapRect;
        float x = rect.centerX();
        // The drag starts on the band's top edge, in view coordinates as CropEdge holds them, and
        // ends at the displayed photo's vertical centre, row 50 of the 100-row first photo.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, CropEdge.TOP.getCoordinate(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, rect.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, rect.centerY(), 0));
        activity.findViewById(R.id.splicing_complete).performClick();
        Bitmap saved = BitmapFactory.decodeFile(savedPath(activity));

        // Index 1 is the band's top and index 3 its height, in rows of the first photo; the ±1
        // allows for rounding from screen to bitmap pixels.
        int bandTop = activity.getCropBox()[1], band = activity.getCropBox()[3];
        assertTrue(Math.abs(bandTop - 50) <= 1 && Math.abs(band - 50) <= 1);
        assertEquals(60, saved.getWidth());
        // The third photo is twice as high, so is its band: the band is kept as fractions of each photo.
        assertEquals(100 + 1 + band + 1 + 2 * band, saved.getHeight(), 2);
        // With band 50 the expected height is 100 + 1 + 50 + 1 + 100 = 252. Rows 0..99 are photo
        // one, row 100 is a separator and rows 101..150 are the green lower half of photo two. Row
        // 151 is a separator and rows 152..251 are rows 100..199 of photo three, all blue, so row
        // 202 is checked there.
        assertColor(Color.RED, saved, 25);
        assertColor(Color.YELLOW, saved, 75);
        assertColor(Color.BLACK, saved, 100);
        assertColor(Color.GREEN, saved, 101 + band / 2);
        assertColor(Color.BLACK, saved, 101 + band);
        assertColor(Color.BLUE, saved, saved.getHeight() - band);
    }

    @Test
    public void aPhotoTooShortForTheBandAddsOnlyTheSeparatorAndTheRunGoesOn() throws Exception {
        SplicingLinesActivity activity = open(photo(100, Color.RED, Color.RED), photo(1, Color.GREEN, Color.GREEN));
        // The activity is put in the state it would have after photo 0. The band is rows 80..100
        // of a 60x100 photo, the result so far is 100 blank rows, and the index points at photo 1,
        // the last one.
        activity.setCropBox(new int[]{0, 80, 60, 20, 60, 100});
        activity.setBitmap(Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888));
        activity.setImageWidth(60);
        activity.setCurrentIndex(1);
        // Delivering the one-row photo as if it had just loaded has to add it, move the index past
        // the end and save.
        new SplicingBitmapTarget(activity).onResourceReady(Bitmap.createBitmap(60, 1, Bitmap.Config.ARGB_8888), null);

        assertEquals(2, activity.getCurrentIndex());
        // Only the separator is added for the one-row photo: 100 + 1 = 101.
        assertEquals(101, BitmapFactory.decodeFile(savedPath(activity)).getHeight());
    }
}
