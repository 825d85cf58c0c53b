/*
 * Tests the grid-split screen. A dialog offers grid sizes, and choosing one starts the image
 * picker. The picked file goes to the crop screen with the grid's pieces across and down, and the
 * cropped image is cut into pieces that are shown in the grid's cells and saved as numbered JPEG
 * files. madeImage writes a picture whose squares each have a known colour, so every piece can be
 * checked by its centre pixel. chooseAndCrop drives the picker callback and the crop screen by
 * hand, and waitFor polls until the activity has produced its pieces or finished saving.
 */
package com.bratalia.puzzle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bratalia.puzzle.select.ImageCropActivity;
import com.bratalia.puzzle.select.ImageSelectActivity;
import com.bratalia.puzzle.select.MediaData;
import com.linawlkj.ysbappp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.media.ImageSelector;
import app.puzzle.dialog.DialogHelper;
import app.puzzle.dialog.FileUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GongGeActivityTest {
    /**
     * Index i is the i-th square in row-major order, which is also the order the pieces are
     * expected in.
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF,
            0xFFFF00FF, 0xFF808080, 0xFF000000, 0xFFFFFFFF};
    /**
     * These are the cell views in order. Grids that use fewer cells show only some of them and
     * hide the rest.
     */
    private static final int[] CELLS = {R.id.iv_image1, R.id.iv_image2, R.id.iv_image3, R.id.iv_image4,
            R.id.iv_image5, R.id.iv_image6, R.id.iv_image7, R.id.iv_image8, R.id.iv_image9};
    private final Application app = RuntimeEnvironment.getApplication();

    /** A cols x rows grid of k-pixel squares, square i (row-major) in COLORS[i], written as PNG. */
    private String madeImage(int cols, int rows, int k) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(cols * k, rows * k, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < cols * rows; i++) {
            paint.setColor(COLORS[i]);
            // Square i sits at column i % cols and row i / cols. With cols 3 and k 40, square 4
            // spans x 40 to 80 and y 40 to 80.
            canvas.drawRect(i % cols * k, i / cols * k, (i % cols + 1) * k, (i / cols + 1) * k, paint);
        }
        File file = File.createTempFile("grid", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms each, about five seconds, and runs posted
        // main-looper work every round. The final assert fails the test if the condition never
        // came true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Picks a size in the shown dialog, picks the file, checks the crop aspect and crops. */
    private void chooseAndCrop(int radioId, String path, int across, int down) {
        DialogHelper.dialog.findViewById(radioId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is started through the application, so the started intent is read from the
        // application's shadow.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<MediaData> picked = new ArrayList<>();
        picked.add(new MediaData(1, path, path, "grid", "a", 0, "image/png", 0, 0, 0, 1));
        // The pick is delivered by calling the configured callback directly with one MediaData for
        // the file.
        ImageSelector.Companion.getInstance().config.getCallback().onSelected(picked);
        Intent crop = shadowOf(app).getNextStartedActivity();
        // The crop intent carries the pieces across as x and the pieces down as y, so the nine
        // grid sends 3 and 3.
        assertEquals(across, crop.getIntExtra("x", 0));
        assertEquals(down, crop.getIntExtra("y", 0));
        // Pressing crop_ok on a crop activity built from that intent completes the step that cuts
        // the image.
        Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get()
                .findViewById(R.id.crop_ok).performClick();
    }

    private static Bitmap shown(GongGeActivity activity, int cell) {
        ImageView view = activity.findViewById(CELLS[cell]);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The cell must be visible, and its drawable must be a BitmapDrawable for the cast to
        // hold.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Blue, green and red (shifts 0, 8 and 16) may each differ by at most 11. Alpha is not
            // compared.
            assertTrue(Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 12);
        }
    }

    @Test
    public void nineGridCutsTheCroppedImageShowsAndSavesNinePieces() throws Exception {
        GongGeActivity activity = Robolectric.buildActivity(GongGeActivity.class).setup().get();
        assertTrue(DialogHelper.dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // the size labels fit the dialog on one line
        assertEquals(1, ((TextView) DialogHelper.dialog.findViewById(R.id.radio_gongge_nine)).getLineCount());
        // A 120x120 picture of 40 px squares, cut 3 by 3, gives 40 px pieces that each hold one
        // square, so the centre (20, 20) shows COLORS[i].
        chooseAndCrop(R.id.radio_gongge_nine, madeImage(3, 3, 40), 3, 3);
        waitFor(() -> activity.getBitmaps().size() == 9);
        for (int i = 0; i < 9; i++) {
            Bitmap piece = shown(activity, i);
            assertEquals(40, piece.getWidth());
            assertEquals(40, piece.getHeight());
            assertColor(COLORS[i], piece.getPixel(20, 20));
        }

        activity.findViewById(R.id.gongge_save).performClick();
        // A dialog is set while saving and becomes null when saving is done, which is what waitFor
        // polls for.
        assertNotNull(DialogHelper.dialog);
        waitFor(() -> DialogHelper.dialog == null);
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        assertEquals(9, activity.getPaths().size());
        for (int i = 0; i < 9; i++) {
            String path = activity.getPaths().get(i);
            // Each file sits under the photo directory and ends with _1.jpg through _9.jpg, in
            // grid order.
            assertTrue(path.startsWith(FileUtils.INSTANCE.getPhotoDir()) && path.endsWith("_" + (i + 1) + ".jpg"));
            Bitmap saved = BitmapFactory.decodeFile(path);
            assertEquals(40, saved.getWidth());
            assertEquals(40, saved.getHeight());
            assertColor(COLORS[i], saved.getPixel(20, 20));
        }
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search of the view tree for a TextView whose text equals text exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void eachGridCutsInRowOrderIntoItsCellsAndReplacesTheLastPieces() throws Exception {
        GongGeActivity activity = Robolectric.buildActivity(GongGeActivity.class).setup().get();
        // Saving before any cut produces no files. It only shows the prompt text, which hasText
        // finds in the window.
        activity.findViewById(R.id.gongge_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(activity.getWindow().getDecorView(), "请选择照片"));

        // radio, pieces across, down, the cells that show them
        int[][] grids = {{R.id.radio_gongge_nine, 3, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8},
                {R.id.radio_gongge_two, 2, 1, 0, 1}, {R.id.radio_gongge_three, 3, 1, 0, 1, 2},
                {R.id.radio_gongge_four, 2, 2, 0, 1, 3, 4}, {R.id.radio_gongge_six, 3, 2, 0, 1, 2, 3, 4, 5}};
        // Cells are indices into CELLS. The four grid uses 0, 1, 3 and 4, a 2x2 block of the 3x3
        // layout.
        for (int[] grid : grids) {
            if (grid != grids[0]) {
                // Every grid after the first is reached through the redo button, which brings the
                // size dialog back.
                activity.findViewById(R.id.gongge_re_btn).performClick();
            }
            // The first three values are the radio id, pieces across and pieces down, and the rest
            // are cells. The six grid has 9 - 3 = 6 cells.
            int count = grid.length - 3;
            chooseAndCrop(grid[0], madeImage(grid[1], grid[2], 30), grid[1], grid[2]);
            waitFor(() -> activity.getBitmaps().size() == count);
            boolean[] used = new boolean[9];
            for (int k = 0; k < count; k++) {
                int cell = grid[3 + k];
                used[cell] = true;
                Bitmap piece = shown(activity, cell);
                // The cell must show the very bitmap held at index k of getBitmaps, not a copy of
                // it.
                assertTrue(piece == activity.getBitmaps().get(k));
                assertEquals(30, piece.getWidth());
                assertEquals(30, piece.getHeight());
                assertColor(COLORS[k], piece.getPixel(15, 15));
            }
            // Cells missing from the grid's list must be GONE, including cells the previous grid
            // showed.
            for (int cell = 0; cell < 9; cell++) {
                if (!used[cell]) {
                    assertEquals(View.GONE, activity.findViewById(CELLS[cell]).getVisibility());
                }
            }
        }
        // A new choice drops the hidden pieces, so nothing is saved until the next cut.
        activity.findViewById(R.id.gongge_re_btn).performClick();
        DialogHelper.dialog.findViewById(R.id.radio_gongge_two).performClick();
        // The list is already empty right after the radio click, before any picture has been
        // picked.
        assertTrue(activity.getBitmaps().isEmpty());
    }
}
