/*
 * Exercises the collage editor through its own widgets and fields. open writes solid-colour PNGs
 * and starts the activity with the extras the home screen sends. click binds one RecyclerView row
 * and clicks the view its adapter listens on. save presses the save button and decodes the file
 * handed to the preview screen. Tests then read the activity's fields directly to check the
 * template, filter, background, sticker and watermark state. The main looper is idled after every
 * step so that posted work runs first, and colours are compared with a tolerance because the saved
 * file is a JPEG.
 */
package com.bratalia.puzzle.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


import app.puzzle.dialog.DialogHelper;
import collage.editor.app.util.template.TemplateParser;
import collage.piece.PieceState;

import com.bratalia.puzzle.bean.puzzle.ImageEntity;
import com.bratalia.puzzle.bean.puzzle.TemplateItem;
import com.bratalia.puzzle.utils.FilterMatrix;
import com.bratalia.puzzle.view.img.MyPhotoView;
import com.bratalia.puzzle.view.watermark.WaterMarkBaseView;
import com.bratalia.puzzle.view.watermark.WaterMarkViewOne;
import com.linawlkj.ysbappp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageMakerlActivityTest {
    /**
     * Both colours have full alpha, which the filter helper assumes when it feeds 255 as the alpha
     * input.
     */
    static final int RED = 0xFFD02020, BLUE = 0xFF2040C0;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the editor the way the home screen does, with one solid-colour photo per colour. */
    static <T extends Activity> T open(Class<T> type, TemporaryFolder tmp, boolean frame, int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            // Each photo gets its own file under the TemporaryFolder rule, which removes the files
            // after the test.
            File file = tmp.newFile();
            Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // imageInTemplateCount is the number of photos written. selectedTemplateIndex is 1 when
        // frame is set and 0 otherwise.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("imageInTemplateCount", colors.length).putExtra("frameImage", frame)
                .putExtra("selectedTemplateIndex", frame ? 1 : 0).putStringArrayListExtra("imagePaths", paths);
        // setup runs the activity through create, start and resume. The idle that follows lets
        // posted layout work finish before any test reads fields.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // idleFor moves the paused main looper's clock forward by 100 ms. It runs queued tasks and
        // any delayed task that falls due in that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Binds the row as the list does and clicks the view the adapter listens on. */
    @SuppressWarnings("unchecked")
    static void click(RecyclerView list, int position, int viewId) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The holder is made with view type 0 and bound directly, so the click reaches the
        // adapter's listener even when the list has not laid out that row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(viewId).performClick();
        idle();
    }

    /** Saves through the save button and returns the JPEG the preview is opened with. */
    static Bitmap save(Activity activity) {
        // AsyncTask work now runs on the calling thread, so the save finishes inside performClick
        // and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.save).performClick();
        idle();
        // The saved file's path travels in the photo_path extra, and the editor finishing shows
        // that saving ended it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImgActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(next.getStringExtra("photo_path"));
    }

    /** The colour a 4x5 colour matrix makes of an opaque colour. */
    static int filter(float[] m, int c) {
        int[] in = {Color.red(c), Color.green(c), Color.blue(c), 255};
        int[] out = new int[3];
        for (int row = 0; row < 3; row++) {
            float v = m[row * 5 + 4];
            for (int i = 0; i < 4; i++) {
                v += m[row * 5 + i] * in[i];
            }
            out[row] = Math.max(0, Math.min(255, Math.round(v)));
        }
        return Color.rgb(out[0], out[1], out[2]);
    }

    static void assertColor(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each of red, green and blue may differ by at most 11. Alpha is not compared.
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    static void tap(View view, float x, float y) {
        // Both events share one down time and the up comes 10 ms after the down, so together they
        // form one press and release at a single point.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void switchTemplateFilterBackgroundAndSave() throws Exception {
        CollageMakerlActivity activity = open(CollageMakerlActivity.class, tmp, true, RED, BLUE);
        // With frame set and two colours, the layout holds two frame views, one for each photo.
        assertEquals(2, activity.photoLayout.frameViews.size());
        TemplateItem first = activity.templateItems.get(0);
        // The slot tags are read before any switch, so the round trip below can be checked against
        // them.
        String[] tags = {activity.selectedTemplate.getPhotoItemList().get(0).tag,
                activity.selectedTemplate.getPhotoItemList().get(1).tag};

        // Switching templates 0, then 1, then 0 must end on the same TemplateItem object and leave
        // its slot tags unchanged.
        click(activity.templateView, 0, R.id.imageView);
        click(activity.templateView, 1, R.id.imageView);
        click(activity.templateView, 0, R.id.imageView);
        assertSame(first, activity.selectedTemplate);
        assertEquals(tags[0], first.getPhotoItemList().get(0).tag);
        assertEquals(tags[1], first.getPhotoItemList().get(1).tag);
        // each switch hands on the placed photos once
        assertEquals(Arrays.asList(tags), activity.imagePaths);
        // Filter row 15 is expected to apply FilterMatrix.BLACK_WHITE. The saved pixels below
        // check this.
        click(activity.filterRecycler, 15, R.id.filter_layout);
        // the gradient mode entry is no picture, also after a new ratio rebuilds the layout
        click(activity.bgImgRecycler, 1, R.id.bg_layout);
        activity.findViewById(R.id.ratio16_9).performClick();
        // The height is width*9/16 in integer arithmetic, so a width of 800 gives 450.
        assertEquals(activity.photoLayout.viewWidth * 9 / 16, activity.photoLayout.viewHeight);
        assertNull(activity.photoLayout.getBgBitmap());
        // Background row 2 is a picture. Its colour is what the edge pixel of the saved file must
        // show.
        click(activity.bgImgRecycler, 2, R.id.bg_layout);

        Bitmap saved = save(activity);
        // The saved bitmap is the on-screen layout multiplied by scale and truncated to int. For
        // example, 450 px at scale 2.4 gives 1080.
        float scale = activity.scale;
        assertEquals((int) (activity.photoLayout.viewWidth * scale), saved.getWidth());
        assertEquals((int) (activity.photoLayout.viewHeight * scale), saved.getHeight());
        for (int i = 0; i < 2; i++) {
            RectF frame = activity.photoLayout.frameViews.get(i).frame;
            // The centre of each frame, scaled into the file, lies inside that frame's photo, so
            // it shows the photo's colour after the filter.
            int pixel = saved.getPixel((int) (frame.centerX() * scale), (int) (frame.centerY() * scale));
            assertColor(filter(FilterMatrix.BLACK_WHITE, i == 0 ? RED : BLUE), pixel);
        }
        // the gap at the edge shows the background image
        assertColor(0xFFF48FB1, saved.getPixel(1, 1));
    }

    @Test
    public void templatesByPhotoCountAndParser() throws Exception {
        CollageMakerlActivity activity = open(CollageMakerlActivity.class, tmp, true, RED, BLUE);
        // For every count from 2 to 10, at least two templates must load, and each one must have
        // exactly count slots.
        for (int count = 2; count <= 10; count++) {
            activity.imageInTemplateCount = count;
            activity.loadTemplates(true);
            assertTrue(activity.templateItems.size() >= 2);
            for (TemplateItem item : activity.templateItems) {
                assertEquals(count, item.getPhotoItemList().size());
            }
        }
        // Names that do not fit the parser's pattern give null. c1-2.png parses to a template
        // whose preview is the assets path of that file.
        assertNull(TemplateParser.parse("notes.txt"));
        assertNull(TemplateParser.parse("r2-0.png"));
        assertNull(TemplateParser.parse("x2-1.png"));
        TemplateItem item = TemplateParser.parse("c1-2.png");
        assertEquals("assets://frame/c1-2.png", item.getPreview());
        PieceState last = item.getPhotoItemList().get(2);
        // Bounds are fractions of the layout, so 0.5 to 1 on both axes is the bottom-right
        // quarter.
        assertEquals(new RectF(0.5f, 0.5f, 1, 1), last.bounds);
    }

    @Test
    public void stickerDoubleTapDeleteAndBack() throws Exception {
        CollageMakerlActivity activity = open(CollageMakerlActivity.class, tmp, true, RED, BLUE);
        // Sticker row 0 adds one image entity, centred horizontally in the photo view to within
        // one pixel.
        click(activity.stickerRecycler, 0, R.id.emoji_layout);
        MyPhotoView photoView = activity.photoView;
        ImageEntity sticker = photoView.getImageEntities().get(0);
        assertEquals(photoView.getWidth() / 2f, sticker.getCenterX(), 1);

        // A tap at (1, 1) misses the sticker and must leave the menu closed. Two taps on the
        // sticker's centre open it.
        tap(photoView, 1, 1);
        assertFalse(activity.actionMenu.popupWindow.isShowing());
        tap(photoView, sticker.getCenterX(), sticker.getCenterY());
        tap(photoView, sticker.getCenterX(), sticker.getCenterY());
        assertTrue(activity.actionMenu.popupWindow.isShowing());
        // Child 0 of the menu's track deletes the sticker, and the delete also closes the popup.
        activity.actionMenu.trackContainer.getChildAt(0).performClick();
        assertTrue(photoView.getImageEntities().isEmpty());
        assertFalse(activity.actionMenu.popupWindow.isShowing());

        // Once there are edits, back only asks first. The dialog's OK is what finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        DialogHelper.dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void watermarkTextEditAndNone() throws Exception {
        CollageMakerlActivity activity = open(CollageMakerlActivity.class, tmp, true, RED, BLUE);
        // The first click on row 1 applies that watermark. A second click on the same row opens
        // the text dialog.
        click(activity.watermarkRecycler, 1, R.id.weatermark_layout);
        assertNotNull(activity.photoLayout.getWaterMarkBitmap());

        click(activity.watermarkRecycler, 1, R.id.weatermark_layout);
        EditText edit = DialogHelper.dialog.findViewById(R.id.waterMarkEdit);
        edit.setText("hello");
        DialogHelper.dialog.findViewById(R.id.waterMarkOk).performClick();
        // The entered text must reach the TextView of the WaterMarkViewOne that row 1 created.
        assertEquals("hello", ((WaterMarkViewOne) activity.photoLayout.waterMarkView).textView.getText().toString());
        // a new ratio rebuilds the layout and keeps the watermark and its text
        activity.findViewById(R.id.ratio4_3).performClick();
        assertEquals("hello", ((WaterMarkViewOne) activity.photoLayout.waterMarkView).textView.getText().toString());

        // Row 0 removes the watermark: no watermark bitmap is left, and no WaterMarkBaseView stays
        // among the layout's children.
        click(activity.watermarkRecycler, 0, R.id.weatermark_layout);
        assertNull(activity.photoLayout.getWaterMarkBitmap());
        for (int i = 0; i < activity.photoLayout.getChildCount(); i++) {
            assertFalse(activity.photoLayout.getChildAt(i) instanceof WaterMarkBaseView);
        }
        // no background picked: the gap is white on screen and in the file
        assertColor(Color.WHITE, save(activity).getPixel(1, 1));
    }
}
