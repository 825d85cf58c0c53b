/*
 * Robolectric tests for the saved-photos grid and the single-photo preview: listing, ordering,
 * multi-select delete, preview delete, sharing and a missing path. twoPhotos() writes real JPEGs
 * into FileUtils.getPhotoDir() with set modification times, and openGrid() builds MyActivity and
 * waits until its adapter holds them. Listing, image loading and deleting finish on the main
 * looper after work on other threads, so idleUntil() alternates idling the looper with real
 * sleeps. A grid tap starts the preview for result 23, and the preview is then built from that
 * same intent, so the two activities are joined the way the app joins them.
 */
package com.bratalia.puzzle.activity

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.puzzle.dialog.FileUtils
import com.github.chrisbanes.photoview.PhotoView
import com.linawlkj.ysbappp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Runs the main looper until [done] holds (listings, Glide and save tasks work off the main thread). */
internal fun idleUntil(done: () -> Boolean) {
    // At most 250 rounds of 20 ms, about five seconds, before the wait fails.
    for (i in 0 until 250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The real sleep gives worker threads time to post their answers before the looper is
        // idled again.
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

@RunWith(RobolectricTestRunner::class)
class MyPhotosTest {

    /** Two JPEGs in the photo directory, `old` written a minute before `new`. */
    private fun twoPhotos(): Pair<File, File> {
        val dir = File(FileUtils.getPhotoDir())
        // Files left over from an earlier test would change the grid's item count, so the
        // directory is emptied first.
        dir.deleteRecursively()
        dir.mkdirs()
        // Dropping the milliseconds keeps the times whole seconds, which coarse file-system
        // timestamps can store unchanged; for example 12345 ms becomes 12000.
        val now = System.currentTimeMillis() / 1000 * 1000
        fun jpeg(name: String, time: Long) = File(dir, name).apply {
            // An 8×8 bitmap compressed as JPEG gives a real decodable image, which the preview's
            // loader needs before its drawable appears.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setLastModified(time)
        }
        // The one-minute gap makes newest-first order unambiguous: new.jpg must list before
        // old.jpg.
        return jpeg("old.jpg", now - 60_000) to jpeg("new.jpg", now)
    }

    private fun openGrid(count: Int): MyActivity {
        val activity = Robolectric.buildActivity(MyActivity::class.java).setup().get()
        // The adapter fills only after the listing answers on the main looper, so the wait ends on
        // the expected count.
        idleUntil { activity.photoAdapter.itemCount == count }
        // An explicit measure and layout is needed because findViewHolderForAdapterPosition only
        // finds laid-out holders, and the !! in item() would throw on an unbound position.
        layout(activity)
        return activity
    }

    private fun layout(activity: MyActivity) {
        val list = activity.photoRecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
    }

    private fun item(list: RecyclerView, i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView

    /** Taps a grid item and returns the intent it started for result 23. */
    private fun tap(activity: MyActivity, i: Int): Intent {
        item(activity.photoRecyclerView, i).performClick()
        // This reads the next startActivityForResult call; 23 is checked both here and by the grid
        // when the result comes back.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(23, started.requestCode)
        assertEquals(PreviewImgActivity::class.java.name, started.intent.component!!.className)
        return started.intent
    }

    private fun confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_ok).performClick()
        // Idling after OK lets the delete and the refresh it posts run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsNewestFirstOpensPreviewAndDeletesSelection() {
        val (old, new) = twoPhotos()
        val activity = openGrid(2)
        // Index 0 is the newer file, which matches the modification times set in twoPhotos().
        assertEquals(listOf(new.path, old.path), activity.photos!!.map { it.path })
        val multiple = activity.findViewById<TextView>(R.id.multiple_text)
        assertEquals(View.VISIBLE, multiple.visibility)

        // Opening the newest photo shows it in the preview, titled with its name, no ad.
        val open = tap(activity, 0)
        assertEquals(new.path, open.getStringExtra("photo_path"))
        // The default of true makes this check prove that the grid sets the extra to false
        // explicitly.
        assertFalse(open.getBooleanExtra("show_ad", true))
        val preview = Robolectric.buildActivity(PreviewImgActivity::class.java, open).setup().get()
        // The title is the file name without its extension: "new.jpg" is shown as "new".
        assertEquals("new", preview.findViewById<TextView>(R.id.preview_title).text.toString())
        val photoView = preview.findViewById<PhotoView>(R.id.pre_photo_view)
        idleUntil { photoView.drawable != null }

        // Multi-select both and delete them.
        multiple.performClick()
        // In multi-select mode the same button becomes a cancel, labelled with the dialog_no
        // string.
        assertEquals(activity.getString(R.string.dialog_no), multiple.text.toString())
        // Entering the mode rebinds the items with checkboxes, so the list is laid out again
        // before the boxes are clicked.
        layout(activity)
        for (i in 0..1) item(activity.photoRecyclerView, i).findViewById<CheckBox>(R.id.my_item_box).performClick()
        // Once something is checked, the button's label switches to delete.
        assertEquals(activity.getString(R.string.delete), multiple.text.toString())
        multiple.performClick()
        confirmDialog()
        assertFalse(old.exists() || new.exists())
        assertEquals(0, activity.photoAdapter.itemCount)
        // An empty grid hides the button and resets its label and the mode flag.
        assertEquals(View.GONE, multiple.visibility)
        assertEquals(activity.getString(R.string.multiple), multiple.text.toString())
        assertFalse(activity.isMultipleMode)
        // A folder that can't be listed (here a file in its place) lists nothing.
        assertNull(FileUtils.listPhotos(File.createTempFile("Puzzle", "").path))
    }

    @Test
    fun previewDeleteReturnsOkAndTheGridDropsThePhoto() {
        val (old, new) = twoPhotos()
        val activity = openGrid(2)
        // Position 1 is old.jpg, because the grid lists newest first.
        val open = tap(activity, 1)
        val controller = Robolectric.buildActivity(PreviewImgActivity::class.java, open).setup()
        val preview = controller.get()
        preview.findViewById<View>(R.id.pre_delete).performClick()
        confirmDialog()
        assertFalse(old.exists())
        assertTrue(preview.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
        // The preview announces the deletion through the "refresh_action_photo" broadcast as well
        // as through its result.
        assertTrue(shadowOf(preview.application).broadcastIntents.any { it.action == "refresh_action_photo" })
        assertEquals(preview.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast())

        // Feeding RESULT_OK back for the same intent makes the grid reload and drop the deleted
        // photo.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null)
        assertEquals(listOf(new.path), activity.photos!!.map { it.path })
        assertEquals(1, activity.photoAdapter.itemCount)
    }

    /** Stands in for the system media store the share path scans the file through. */
    class MediaStoreFake : ContentProvider() {
        /**
         * Answers any call with a Bundle whose EXTRA_STREAM is the fixed content prefix followed
         * by the argument; the share test reads that URI back from the send intent.
         */
        override fun call(method: String, arg: String?, extras: Bundle?) =
                Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/scanned" + arg)) }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun shareSendsTheFileUri() {
        // Registering the provider under MediaStore.AUTHORITY routes the share path's media-store
        // call to MediaStoreFake.
        Robolectric.setupContentProvider(MediaStoreFake::class.java, MediaStore.AUTHORITY)
        val (_, new) = twoPhotos()
        val intent = Intent().putExtra("photo_path", new.path).putExtra("show_ad", false)
        val preview = Robolectric.buildActivity(PreviewImgActivity::class.java, intent).setup().get()
        preview.findViewById<View>(R.id.pre_share).performClick()
        var chooser: Intent? = null
        // nextStartedActivity takes the intent off the queue, so it is kept in chooser inside the
        // wait.
        idleUntil { chooser = shadowOf(preview.application).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The URI ends in the canonical path, so the share path passes the canonical file path to
        // the media store.
        assertEquals(Uri.parse("content://media/scanned" + new.canonicalPath), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun missingPathClosesThePreviewWithItsToast() {
        // An empty intent has no photo_path, and the preview finishes at once with its load-error
        // toast.
        val preview = Robolectric.buildActivity(PreviewImgActivity::class.java, Intent()).setup().get()
        assertTrue(preview.isFinishing)
        assertEquals(preview.getString(R.string.error_load_img), ShadowToast.getTextOfLatestToast())
    }
}
