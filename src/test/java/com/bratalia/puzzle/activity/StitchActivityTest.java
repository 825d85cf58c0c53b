/*
 * Robolectric tests of StitchActivity, which joins overlapping screenshots into one long image,
 * and of the trim screen it opens for a pair. Every screenshot is cut from one random page kept in
 * the static strip, so a stitched result can be checked row for row against that page. For that
 * reason screenshots must run before screenshot or assertPage. The tests cover overlap being kept
 * once and saved, a StitchTrimActivity result being applied, and reorder and delete moving the
 * paths, sources, stitched pieces and data list together. waitFor, also used by
 * SplicingLinesActivityTest, polls a condition while running the main looper.
 */
package com.bratalia.puzzle.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.bratalia.puzzle.adapter.ItemTouchHelperCallback;
import com.bratalia.puzzle.bean.StitchBitmapData;
import com.bratalia.puzzle.view.stitch.TrimView;
import com.linawlkj.ysbappp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StitchActivityTest {
    /** A third of a screenshot scrolls on: the third also overlaps the first. */
    static final int W = 120, H = 400, SHIFT = 100;

    /** A long page of random rows, no two alike; screenshot k shows rows k*SHIFT .. k*SHIFT+H. */
    static int[] strip;

    static Bitmap screenshot(int k) {
        // Pixels are row-major, so the slice starts at k*SHIFT*W; for k = 2 it runs from 200*120 =
        // 24000 to 600*120 = 72000.
        return Bitmap.createBitmap(Arrays.copyOfRange(strip, k * SHIFT * W, (k * SHIFT + H) * W), W, H,
                Bitmap.Config.ARGB_8888);
    }

    static String[] screenshots(int n) throws Exception {
        // The fixed seed gives the same page on every run.
        Random random = new Random(7);
        // n screenshots need SHIFT*(n-1)+H rows: 500 for two, 600 for three.
        strip = new int[W * (SHIFT * (n - 1) + H)];
        // Forcing alpha to 0xFF keeps every pixel opaque, so the PNG round trip gives back exactly
        // the ints in strip, which assertPage compares exactly.
        for (int i = 0; i < strip.length; i++) strip[i] = random.nextInt() | 0xFF000000;
        String[] paths = new String[n];
        for (int k = 0; k < n; k++) {
            File file = File.createTempFile("shot", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                screenshot(k).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[k] = file.getPath();
        }
        return paths;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 400 rounds. Each round moves the main looper's clock on 20 ms, running what
        // was posted, and sleeps 10 ms of real time so background work can go on. That is about 4
        // s real and 8 s of looper time in all.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // If the condition never came true, this assertion fails the test.
        assertTrue(done.getAsBoolean());
    }

    private StitchActivity stitched(String[] paths) throws Exception {
        Intent intent = new Intent().putExtra("photo_path", paths);
        StitchActivity activity = Robolectric.buildActivity(StitchActivity.class, intent).setup().get();
        // Waits until the adapter holds one item per path, then until row 0 has a view holder,
        // because the tests click views inside it.
        waitFor(() -> activity.getAdapter().getItemCount() == paths.length);
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    /** The pieces, top to bottom, must be the page's rows from 0 on, each row once. */
    private static void assertPage(ArrayList<Bitmap> pieces, int rows) {
        // y counts page rows across all pieces, so a piece that repeats or skips overlap rows
        // shifts every later comparison.
        int y = 0;
        int[] row = new int[W];
        for (Bitmap piece : pieces) {
            for (int r = 0; r < piece.getHeight(); r++, y++) {
                // Reads one row of W pixels from the piece; the strip slice it must equal starts
                // at y*W.
                piece.getPixels(row, 0, W, 0, r, W, 1);
                assertArrayEquals("row " + y, Arrays.copyOfRange(strip, y * W, (y + 1) * W), row);
            }
        }
        // The total must match as well, so rows missing at the end also fail.
        assertEquals(rows, y);
    }

    private static View itemView(StitchActivity activity, int position, int id) {
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void overlapIsKeptOnceAndTheSaveOpensThePreview() throws Exception {
        StitchActivity activity = stitched(screenshots(2));
        // Two screenshots overlap by H - SHIFT = 300 rows, so the page is 400 + 100 = 500 rows.
        assertPage(activity.getStitchedBitmaps(), H + SHIFT);

        activity.findViewById(R.id.stitch_complete).performClick();
        waitFor(activity::isFinishing);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImgActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(preview.getStringExtra("photo_path"));
        assertEquals(W, saved.getWidth());
        assertEquals(H + SHIFT, saved.getHeight());
        // A narrower photo is saved at the one width the list shows it at.
        Bitmap narrow = Bitmap.createBitmap(W / 2, 10, Bitmap.Config.ARGB_8888);
        narrow.eraseColor(Color.RED);
        // stackBitmaps scales the 60x10 photo to width 120, which makes it 20 rows high: 400 + 20
        // = 420 in all, and its last row reaches the right edge at x 119.
        Bitmap merged = AppUtils.stackBitmaps(screenshot(0), narrow);
        assertEquals(H + 20, merged.getHeight());
        assertEquals(Color.RED, merged.getPixel(W - 1, H + 19));
    }

    @Test
    public void pairTrimResultIsApplied() throws Exception {
        String[] paths = screenshots(2);
        StitchActivity activity = stitched(paths);
        itemView(activity, 0, R.id.adjustment_bottom_img).performClick();
        // getNextStartedActivity returns the intent the click fired; the trim activity is then
        // built from that same intent.
        Intent toTrim = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new int[]{0, 1}, toTrim.getIntArrayExtra("image_adjustment_index"));
        assertArrayEquals(paths, toTrim.getStringArrayExtra("photo_path"));

        StitchTrimActivity trim = Robolectric.buildActivity(StitchTrimActivity.class, toTrim).setup().get();
        // Lets the trim screen's posted work run for 600 ms of looper time, since the touches need
        // its views laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Touching row 300 of the first photo and row 100 of the second gives the data checked
        // below: photo 0 keeps rows 0..300, and photo 1 starts at row 100.
        touchRow(trim.topView, 300);
        touchRow(trim.bottomView, 100);
        trim.ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        Intent result = shadowOf(trim).getResultIntent();
        ArrayList<StitchBitmapData> data = result.getParcelableArrayListExtra("image_adjustment_request");
        assertEquals(0, data.get(0).getTop());
        assertEquals(300, data.get(0).getBottom());
        assertEquals(100, data.get(1).getTop());
        assertEquals(H - 100, data.get(1).getBottom());

        // Delivers the result to StitchActivity as the answer to the same request intent.
        shadowOf(activity).receiveResult(toTrim, Activity.RESULT_OK, result);
        ArrayList<Bitmap> pieces = activity.getStitchedBitmaps();
        // Both pieces come out 300 rows high, and piece 1's first row is screenshot 1's row 100,
        // so the cut follows the data's top.
        assertEquals(300, pieces.get(0).getHeight());
        assertEquals(H - 100, pieces.get(1).getHeight());
        assertEquals(screenshot(1).getPixel(5, 100), pieces.get(1).getPixel(5, 0));
    }

    /** Touches the trim view at the middle of the given photo row. */
    private static void touchRow(TrimView view, int row) {
        // Assumes the view shows the photo scaled to fit and centred vertically. For a 240x1000
        // view the scale is min(2, 2.5) = 2 and the photo spans 800 px from y 100, so row 300 maps
        // to 100 + 300.5 * 2 = 701.
        float scale = Math.min((float) view.getWidth() / W, (float) view.getHeight() / H);
        float y = (view.getHeight() - H * scale) / 2 + (row + 0.5f) * scale;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }

    /** A tall screen, so the first two pieces (each scaled to the list's width) are both laid out. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void reorderAndDeleteKeepTheFourListsInStep() throws Exception {
        String[] paths = screenshots(3);
        StitchActivity activity = stitched(paths);
        // Three screenshots give 400 + 2 * 100 = 600 page rows.
        assertPage(activity.getStitchedBitmaps(), H + 2 * SHIFT);
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(1) != null);
        // These copies fix the order before the move, so the activity's lists can be compared
        // against them afterwards.
        ArrayList<Bitmap> sources = new ArrayList<>(activity.getSourceBitmaps());
        ArrayList<Bitmap> pieces = new ArrayList<>(activity.getStitchedBitmaps());
        ArrayList<StitchBitmapData> data = new ArrayList<>(activity.getBitmapDataList());

        RecyclerView rv = activity.recyclerView;
        // Calls onMove directly, as dragging row 0 onto row 1 would, so all four lists must swap
        // their first two entries.
        new ItemTouchHelperCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, activity.getAdapter())
                .onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList(paths[1], paths[0], paths[2]), activity.getPhotoPaths());
        assertEquals(Arrays.asList(sources.get(1), sources.get(0), sources.get(2)), activity.getSourceBitmaps());
        assertEquals(Arrays.asList(pieces.get(1), pieces.get(0), pieces.get(2)), activity.getStitchedBitmaps());
        assertEquals(Arrays.asList(data.get(1), data.get(0), data.get(2)), activity.getBitmapDataList());

        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // Row 0 now holds the original second screenshot, so deleting it leaves originals 0 and 2
        // in every list.
        itemView(activity, 0, R.id.delete_layout).performClick();
        assertEquals(Arrays.asList(paths[0], paths[2]), activity.getPhotoPaths());
        assertEquals(Arrays.asList(sources.get(0), sources.get(2)), activity.getSourceBitmaps());
        assertEquals(Arrays.asList(pieces.get(0), pieces.get(2)), activity.getStitchedBitmaps());
        assertEquals(Arrays.asList(data.get(0), data.get(2)), activity.getBitmapDataList());

        // Two left: no more deleting.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null
                && itemView(activity, 0, R.id.delete_layout).getVisibility() == View.INVISIBLE);
        // A longer list again: deleting is offered again on the same rows.
        activity.getAdapter().setBitmaps(sources);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null
                && itemView(activity, 0, R.id.delete_layout).getVisibility() == View.VISIBLE);
    }
}
