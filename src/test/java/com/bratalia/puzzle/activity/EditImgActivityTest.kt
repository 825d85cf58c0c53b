/*
 * Drives the photo editor on an 800x600 checkerboard PNG. open writes the picture and returns once
 * the activity holds the decoded bitmap. tab switches tools through the bottom navigation. drag
 * sends one finger gesture to the shared parent of the overlays. saved waits for the preview
 * screen to start and decodes the file it was given. Points given in bitmap pixels are mapped onto
 * the screen through paintView.bitmapRect, so each check on a saved file can compare against
 * source at the same coordinates.
 */
package com.bratalia.puzzle.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.puzzle.dialog.DialogHelper
import com.linawlkj.ysbappp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditImgActivityTest {
    /**
     * This is the size of the default photo. drag divides by w, so its bitmap-pixel mapping only
     * fits photos of this width.
     */
    private val w = 800
    private val h = 600

    /** The made photo: a checkerboard of 10 px blue and yellow cells. */
    private fun source(x: Int, y: Int) = if ((x / 10 + y / 10) % 2 == 0) Color.BLUE else Color.YELLOW

    private fun open(w: Int = this.w, h: Int = this.h): EditImgActivity {
        // Index it maps to x = it % w and y = it / w, so the array is row-major. With w = 800,
        // index 805 is pixel (5, 1).
        val pixels = IntArray(w * h) { source(it % w, it / w) }
        // The width is part of the file name, so a 1600-wide photo writes a separate file, while
        // two default opens reuse the same name.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo$w.png")
        file.outputStream().use {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), EditImgActivity::class.java)
            .putExtra("photo_path", file.path)
        val activity = Robolectric.buildActivity(EditImgActivity::class.java, intent).setup().get()
        // The test only returns once bitmap is non-null, because every later check reads it or the
        // views fitted to it.
        idleUntil { activity.bitmap != null }
        return activity
    }

    private fun tab(activity: EditImgActivity, id: Int) {
        activity.editNavigationView.findViewById<View>(id).performClick()
        // Idling lets the work posted by the tab's click run before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Bitmap-to-view scale and offset of the fitted photo (the paint view fits it like the image view). */
    private fun fit(activity: EditImgActivity): RectF = RectF(activity.paintView.bitmapRect)

    /** A finger drag over the overlays' parent; points in bitmap pixels, or view pixels when [view]. */
    private fun drag(activity: EditImgActivity, vararg points: Pair<Float, Float>, view: Boolean = false) {
        // A bitmap point maps to x = rect.left + x * rect.width() / w. For example, a fitted photo
        // 760 px wide at left 20 puts bitmap x 400 at 20 + 400 * 0.95 = 400.
        val rect = fit(activity)
        val scale = if (view) 1f else rect.width() / w
        val dx = if (view) 0f else rect.left
        val dy = if (view) 0f else rect.top
        // Events go to the parent rather than to paintView, so whichever overlay the active tool
        // shows receives them through normal dispatch.
        val parent = activity.paintView.parent as ViewGroup
        val t = SystemClock.uptimeMillis()
        // The gesture is DOWN at the first point, then a MOVE for every point including the first
        // and last, then UP at the last. Three points therefore give five events.
        val events = listOf(MotionEvent.ACTION_DOWN to points.first()) +
            points.map { MotionEvent.ACTION_MOVE to it } + (MotionEvent.ACTION_UP to points.last())
        for ((i, e) in events.withIndex()) {
            val (x, y) = e.second
            // Event i is stamped t + i, so event times rise by 1 ms while every event keeps the
            // single down time t.
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i, e.first, dx + x * scale, dy + y * scale, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the save chain to open the preview; returns the picture it wrote. */
    private fun saved(activity: EditImgActivity): Bitmap {
        var started: Intent? = null
        // Saving finishes asynchronously, so the loop keeps idling until an activity start is
        // recorded.
        idleUntil { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(PreviewImgActivity::class.java.name, started!!.component!!.className)
        assertTrue(activity.isFinishing)
        val path = started!!.getStringExtra("photo_path")!!
        // The photo_name extra must be the file name of the path sent in photo_path.
        assertEquals(File(path).name, started!!.getStringExtra("photo_name"))
        return BitmapFactory.decodeFile(path)
    }

    private fun assertNear(expected: Int, actual: Int, where: String) {
        // Red, green and blue (shifts 16, 8 and 0) may each differ by under 40. Alpha is ignored.
        val near = listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) < 40 }
        assertTrue("%s: expected %08x, got %08x".format(where, expected, actual), near)
    }

    @Test
    fun doodleStrokeIsSavedOnThePhoto() {
        val activity = open()
        tab(activity, R.id.navigation_tag)
        // This is a horizontal stroke along y = 300 from x = 100 to x = 700. The samples at x 150,
        // 400 and 650 lie on it, while the photo samples below lie above it, below it or past its
        // ends.
        drag(activity, 100f to 300f, 400f to 300f, 700f to 300f)
        activity.saveButton.performClick()
        val picture = saved(activity)
        // The saved picture keeps the photo's size, not the size of the screen.
        assertEquals(w, picture.width)
        assertEquals(h, picture.height)
        for (x in listOf(150, 400, 650)) assertNear(Color.RED, picture.getPixel(x, 300), "stroke at $x")
        for ((x, y) in listOf(5 to 5, 155 to 255, 405 to 345, 795 to 305, 655 to 595))
            assertNear(source(x, y), picture.getPixel(x, y), "photo at $x,$y")
        // A photo wider than 1500 px gets a line 1/80 of its width, as thick on screen.
        val big = open(1600, 1200)
        tab(big, R.id.navigation_tag)
        // 1600 / 80 = 20, which is the stroke width the test expects.
        assertEquals(20f, big.paintView.paint!!.strokeWidth)
    }

    @Test
    fun aClearedOrHandedInLayerTakesTheNextStroke() {
        val activity = open()
        tab(activity, R.id.navigation_tag)
        // A cleared layer must still take strokes. The red pixel at (400, 300) shows the new
        // stroke was drawn into it.
        activity.paintView.clear()
        drag(activity, 100f to 300f, 700f to 300f)
        assertNear(Color.RED, activity.paintView.getPaintBit()!!.getPixel(400, 300), "cleared layer")
        val layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // After setPaintBit the stroke shows up in layer itself, so the view draws into the bitmap
        // it was handed.
        activity.paintView.setPaintBit(layer)
        drag(activity, 100f to 200f, 700f to 200f)
        assertNear(Color.RED, layer.getPixel(400, 200), "handed-in layer")
    }

    @Test
    fun mosaicChangesOnlyThePathRegion() {
        val activity = open()
        tab(activity, R.id.navigation_mosaic)
        // Choosing the mosaic tab makes its own tab view visible.
        assertEquals(View.VISIBLE, activity.mosaicTabView.visibility)
        drag(activity, 100f to 300f, 700f to 300f)
        assertTrue(activity.mosaicView.hasPaths())
        drag(activity, 600f to 595f, 700f to 595f)
        // The brush reaches past the picture's bottom edge; the screen shows it on the picture only.
        val screen = Bitmap.createBitmap(activity.mosaicView.width, activity.mosaicView.height, Bitmap.Config.ARGB_8888)
        activity.mosaicView.draw(Canvas(screen))
        val rect = fit(activity)
        // The sample lies 5 px below the fitted photo, at bitmap x 650 under the second stroke.
        // The value 0 there shows the screen draws nothing outside the picture.
        assertEquals(0, screen.getPixel((rect.left + rect.width() * 650 / w).toInt(), rect.bottom.toInt() + 5))
        activity.saveButton.performClick()
        val picture = saved(activity)
        // 20 px blocks take their top-left pixel's colour: every block of the checkerboard is blue.
        for ((x, y) in listOf(305 to 295, 415 to 305, 505 to 335, 195 to 265))
            assertNear(Color.BLUE, picture.getPixel(x, y), "mosaic at $x,$y")
        // These points lie far from both strokes, so they keep the checkerboard colour.
        for ((x, y) in listOf(305 to 15, 415 to 585, 15 to 105, 785 to 495))
            assertNear(source(x, y), picture.getPixel(x, y), "photo at $x,$y")
    }

    @Test
    fun cropSavesTheChosenRectangle() {
        val activity = open()
        tab(activity, R.id.navigation_cut)
        // Robolectric draws no frames; a drawn crop view places its corner handles.
        activity.cropView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        val rect = fit(activity)
        val frame = RectF(activity.cropView.cropRect)
        // The first crop frame is 90% of the fitted photo's width and is centred vertically on it.
        assertEquals(rect.width() * 0.9f, frame.width(), 2f)
        assertEquals(rect.centerY(), frame.centerY(), 2f)
        // Drag the bottom-right corner up and left, then move the whole frame right.
        drag(activity, frame.right - 5 to frame.bottom - 5, frame.right - 60 to frame.bottom - 45, view = true)
        // A drag that starts inside the frame moves the whole frame by the finger's 20 px without
        // resizing it.
        drag(activity, frame.centerX() - 40 to frame.centerY() - 30, frame.centerX() - 20 to frame.centerY() - 30, view = true)
        val chosen = RectF(activity.cropView.cropRect)
        assertEquals(frame.width() - 60f, chosen.width(), 1f)
        assertEquals(frame.height() - 45f, chosen.height(), 1f)
        assertEquals(frame.left + 20f, chosen.left, 1f)
        // At a fixed ratio a dragged top corner keeps the bottom edge in place.
        activity.cropView.ratio = chosen.width() / chosen.height()
        activity.cropView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        // The top-left corner ends 25 px to the right. With the bottom edge held in place, the
        // fixed ratio decides where the new top goes.
        drag(activity, chosen.left + 5 to chosen.top + 5, chosen.left + 25 to chosen.top + 45, view = true)
        assertEquals(chosen.left + 25f, activity.cropView.cropRect.left, 1f)
        assertEquals(chosen.bottom, activity.cropView.cropRect.bottom, 1f)
        // Resetting to chosen makes the saved size match the free-form crop whose numbers are
        // already known.
        activity.cropView.cropRect.set(chosen)
        activity.saveButton.performClick()
        val picture = saved(activity)
        val scale = rect.width() / w
        // A view point becomes a bitmap point by subtracting the fitted offset and dividing by the
        // scale. For example, a crop left of 100 with rect.left 20 at scale 0.95 gives bitmap x
        // 84.
        val left = ((chosen.left - rect.left) / scale).toInt()
        val top = ((chosen.top - rect.top) / scale).toInt()
        assertEquals(chosen.width() / scale, picture.width.toFloat(), 2f)
        assertEquals(chosen.height() / scale, picture.height.toFloat(), 2f)
        for ((x, y) in listOf(3 to 3, 50 to 70, picture.width - 4 to picture.height - 4))
            // Each sample must equal the source pixel shifted by the crop's origin. Two corners
            // and one inner point are checked.
            assertEquals("crop at $x,$y", source(left + x, top + y), picture.getPixel(x, y))
    }

    @Test
    fun rotateRefusedWhileStrokesExistAndBackAsksToSave() {
        val activity = open()
        tab(activity, R.id.navigation_tag)
        // A stroke now exists, so the rotate tab must be refused.
        drag(activity, 100f to 100f, 200f to 100f)
        tab(activity, R.id.navigation_rotate)
        // The refusal shows the error_rotate toast and leaves the selection on the doodle tab.
        assertEquals(activity.getString(R.string.error_rotate), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.navigation_tag, activity.editNavigationView.selectedItemId)
        // Undoing the only stroke leaves none, after which rotation is accepted.
        activity.paintRevokeImg.performClick()
        assertFalse(activity.paintView.hasStrokes())
        tab(activity, R.id.navigation_rotate)
        assertEquals(R.id.navigation_rotate, activity.editNavigationView.selectedItemId)
        activity.turnRightLayout.performClick()
        // One turn to the right swaps the sides, so the 800x600 bitmap becomes 600 wide.
        assertEquals(h, activity.bitmap!!.width)
        // Back with an unsaved rotation keeps the activity open and shows the dialog. Its OK
        // button saves.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(activity.isFinishing)
        val dialog = DialogHelper.dialog!!
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.dialog_ok).performClick()
        val picture = saved(activity)
        assertEquals(h, picture.width)
        assertEquals(w, picture.height)
        // Turned clockwise: the new top-left pixel was the bottom-left one.
        assertEquals(source(5, h - 6), picture.getPixel(5, 5))
    }

    @Test
    fun backWithoutChangesClosesAndNoDiscards() {
        val activity = open()
        // Nothing has changed yet, so back finishes at once and no dialog is left showing.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
        assertNull(DialogHelper.dialog?.takeIf { it.isShowing })

        val edited = open()
        tab(edited, R.id.navigation_mosaic)
        drag(edited, 100f to 300f, 300f to 300f)
        edited.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // dialog_no discards the mosaic. The activity finishes, and no preview is started.
        DialogHelper.dialog!!.findViewById<View>(R.id.dialog_no).performClick()
        assertTrue(edited.isFinishing)
        assertNull(shadowOf(edited).nextStartedActivity)
    }
}
