/*
 * Robolectric tests of the image picker and cropper that ImageSelector starts. Before each test, a
 * SQLite-backed ContentProvider is registered under the media store authority, so the picker
 * queries real rows; image(side) adds those rows for PNGs written to temp files. Each test builds
 * the activity from the intent that ImageSelector fired on the application. The first test taps
 * grid items and checks the minimum count and the order in which picks reach the SelectCallback.
 * The second confirms a crop without touching it.
 */
package com.bratalia.puzzle.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.recyclerview.widget.RecyclerView;

import com.linawlkj.ysbappp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.CropCallback;
import app.media.ImageSelector;
import app.media.SelectCallback;
import app.media.SelectConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the paths handed to onSelected, in order, so the test sees both whether the
     * callback ran and what it received.
     */
    private final List<String> picked = new ArrayList<>();

    /** The media store as one SQLite table for every URI. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;
        @Override public boolean onCreate() {
            // create(null) gives an in-memory database, so each registered provider starts empty.
            db = SQLiteDatabase.create(null);
            // Typed like the real table, so "media_type=?" with "1" matches.
            db.execSQL("CREATE TABLE f (_id INTEGER PRIMARY KEY, _data, mime_type, width, height, duration,"
                    + " _size INT, bucket_display_name, _display_name, bucket_id, media_type INT)");
            return true;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Every URI reads the one table. The caller's projection, selection, arguments and
            // sort order pass through unchanged, with no grouping.
            return db.query("f", p, s, a, null, null, o);
        }
        @Override public Uri insert(Uri uri, ContentValues v) {
            // Appends the new row id to the URI. _id is an INTEGER PRIMARY KEY, so rows get ids 1,
            // 2, 3 in insert order; a failed insert gives -1.
            return ContentUris.withAppendedId(uri, db.insert("f", null, v));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void store() {
        // Registering under MediaStore.AUTHORITY before each test routes media store URIs such as
        // EXTERNAL_CONTENT_URI to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** A side x side PNG on disk, entered in the media store as an image. */
    private String image(int side) throws Exception {
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("mime_type", "image/png");
        v.put("_size", file.length());
        v.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // Only path, MIME type, size and media type are set; the other columns stay NULL.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getPath();
    }

    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs what the click posted, so the selection is in place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheStoredImagesNewestFirstRefusesTooFewAndReturnsPicksInTapOrder() throws Exception {
        String a = image(8);
        // Inserted in the order a, b, c, so c has the highest id.
        image(8);
        String c = image(8);
        // As the home screen opens it for stitching: 2 to 10 images.
        SelectConfig config = new SelectConfig();
        config.selectMode = 1;
        config.setMinCount(2);
        config.setCallback(new SelectCallback() {
            @Override public void onSelected(ArrayList<MediaData> data) {
                for (MediaData d : data) picked.add(d.getPath());
            }
            @Override public void onCancel() {}
        });
        ImageSelector.Companion.getInstance().start(app, config);
        ImageSelectActivity activity = Robolectric.buildActivity(ImageSelectActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.select_recyclerView);
        // Polls up to 300 times, with 10 ms of looper time and 5 ms of real time each, until the
        // grid shows all three images; the count is asserted afterwards.
        for (int i = 0; i < 300 && grid.getChildCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(3, grid.getChildCount());

        // With the newest first, position 2 is a and position 0 is c. One pick is below the
        // minimum of 2.
        tap(grid, 2);
        activity.findViewById(R.id.select_ok).performClick();
        // The toast refuses the pick, the activity stays open and the callback is not called.
        assertEquals("至少选择2个", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(picked.isEmpty());

        tap(grid, 0);
        activity.findViewById(R.id.select_ok).performClick();
        // The second tap adds c, so the callback gets a then c: tap order, not grid order.
        assertEquals(List.of(a, c), picked);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropReturnsTheImageCutToTheAskedRatio() throws Exception {
        Bitmap[] got = new Bitmap[1];
        ImageSelector.Companion.getInstance().startCrop(app, image(90), 3, 2, new CropCallback() {
            @Override public void cropImage(Bitmap bitmap) { got[0] = bitmap; }
            @Override public void cropCancel() {}
        });
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        crop.findViewById(R.id.crop_ok).performClick();
        // With no touches, the 3:2 box on the 90x90 image spans the full width of 90 and 90 * 2 /
        // 3 = 60 rows.
        assertEquals(90, got[0].getWidth());
        assertEquals(60, got[0].getHeight());
        assertTrue(crop.isFinishing());
    }
}
