/*
 * Loads the photo named by the photo_path extra into an editor with doodle, mosaic, crop and
 * rotate tabs, where setMode shows the matching tool panel and overlay views and sets which
 * overlay has setIsOperation(true). Rotate and flip replace the working bitmap at once and set
 * modified, while doodle strokes, mosaic paths and the crop frame stay in their overlay views
 * until save. Saving is a chain of async steps: MaskTask bakes the mosaic paths, MergePaintTask
 * draws the doodle layer over them, CropTask runs only in crop mode, and saveImage writes the
 * file. Each step stores its result in the shared bitmap field for the next.
 */
package com.bratalia.puzzle.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.AsyncTask
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.puzzle.core.graphics.path.MatrixValues
import app.puzzle.core.graphics.path.PathMaskBase
import app.puzzle.core.graphics.path.model.MosaicEffect
import app.puzzle.listener.BitmapLoadCallback
import app.puzzle.listener.SaveDialogListener

import com.bumptech.glide.Glide

import com.dotools.umlibrary.UMPostUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.base.BaseActivity
import com.bratalia.puzzle.view.edit.ColorGroup
import com.bratalia.puzzle.view.edit.crop.CropImageView
import com.bratalia.puzzle.view.edit.mosaic.MosaicView
import com.bratalia.puzzle.view.edit.paint.PaintView

import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

import java.text.SimpleDateFormat
import java.util.Calendar

//image editing page: doodle, mosaic, crop and rotate
class EditImgActivity : BaseActivity() {

    /**
     * Working image shared by every tool and save step; null at first, and setMode does nothing
     * while it is null. Rotate, flip and each save step replace it with a new bitmap.
     */
    var bitmap: Bitmap? = null
    var mergePaintTask: MergePaintTask? = null
    /**
     * Kept after the mask step ends because CropTask reads the image matrix back from it, so it
     * must be the task of the current save.
     */
    var maskTask: MaskTask? = null
    var cropTask: CropTask? = null
    /**
     * Set by rotate and flip, cleared by saveImage. While set, entering mosaic mode rebuilds the
     * effect bitmaps from the changed image, entering doodle mode may resize the paint layer, and
     * the back key asks to save.
     */
    var modified = false

    //doodle
    lateinit var paintView: PaintView
    lateinit var paintTabView: View
    lateinit var paintRevokeImg: ImageView
    var colorGroup: ColorGroup? = null

    //mosaic
    lateinit var mosaicView: MosaicView
    lateinit var mosaicTabView: View
    lateinit var mosaicRevokeLayout: LinearLayout
    lateinit var actionBaseLayout: LinearLayout
    lateinit var actionBaseImg: ImageView
    lateinit var groundGlassLayout: LinearLayout
    lateinit var groundGlassImg: ImageView
    /**
     * Effect bitmaps at the full size of bitmap, one per MosaicEffect, built on the first entry to
     * mosaic mode and rebuilt while modified is set, then handed to mosaicView.
     */
    val mosaicResources = HashMap<MosaicEffect, Bitmap>()

    //crop
    lateinit var cropView: CropImageView

    //rotate
    lateinit var rotateTabView: View
    lateinit var leftRightLayout: LinearLayout
    lateinit var topBottomLayout: LinearLayout
    lateinit var turnLeftLayout: LinearLayout
    lateinit var turnRightLayout: LinearLayout
    lateinit var leftRightImg: ImageView
    lateinit var topBottomImg: ImageView
    lateinit var turnLeftImg: ImageView
    lateinit var turnRightImg: ImageView

    /**
     * Shows bitmap; its image matrix, taken when save starts, maps bitmap coordinates to the view
     * and is inverted to place mosaic paths and the crop frame.
     */
    lateinit var imageViewTouch: ImageViewTouch
    lateinit var editNavigationView: BottomNavigationView
    lateinit var saveButton: ImageView

    /**
     * Current tab; starts at EDIT_MODE_NONE so the first setMode call for any tab runs its setup.
     * onKeyDown and MergePaintTask also read it to decide on crop.
     */
    private var mode = EDIT_MODE_NONE

    /**
     * Tab ids used only by setMode; any other value takes its else branch, which hides all tool
     * panels.
     */
    companion object {
        private const val EDIT_MODE_TAG = 0
        private const val EDIT_MODE_MASK = 1
        private const val EDIT_MODE_CROP = 2
        private const val EDIT_MODE_ROTATE = 3
        private const val EDIT_MODE_NONE = -1
    }

    /**
     * The overlay views are cleaned up after super.onDestroy; System.gc only requests a
     * collection, which the runtime may defer.
     */
    override fun onDestroy() {
        super.onDestroy()
        paintView.clear()
        mosaicView.release()
        System.gc()
    }

    /**
     * Back key asks whether to save when there are unsaved edits, otherwise closes the page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // An unsaved edit is any doodle stroke, any mosaic path, a crop frame on screen in
                // crop mode, or a pending rotate or flip. After one flip and nothing else only
                // modified is true, and the dialog still appears.
                if (paintView.hasStrokes() || mosaicView.hasPaths()
                    || mode == EDIT_MODE_CROP && cropView.visibility == View.VISIBLE || modified
                ) {
                    val saveText = resources.getString(R.string.dialog_save_text)
                    val issaveText = resources.getString(R.string.dialog_issave)
                    val okText = resources.getString(R.string.dialog_ok)
                    val noText = resources.getString(R.string.dialog_no)
                    DialogHelper.showConfirm(
                        this,
                        saveText,
                        issaveText,
                        okText,
                        noText,
                        SaveDialogListener(this)
                    )
                } else {
                    finish()
                }
                // Back is handled here in both cases and never reaches super.onKeyDown; other keys
                // do.
                return false
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * Relies on initView having set saveButton and editNavigationView, since both are lateinit.
     */
    override fun initData() {
        saveButton.setOnClickListener {
            // modified is cleared when the file is written, so a failed save keeps the edit.
            startMaskTask()
        }
        // Returning true marks the tapped item selected; returning false, as for rotate with
        // pending edits, leaves the previous tab highlighted and mode unchanged.
        editNavigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_tag-> {
                    setMode(EDIT_MODE_TAG)
                }
                R.id.navigation_mosaic-> {
                    setMode(EDIT_MODE_MASK)
                }
                R.id.navigation_cut-> {
                    setMode(EDIT_MODE_CROP)
                }
                else->{
                    // Rotate is offered only while no strokes or mosaic paths exist, since those
                    // stay unbaked in the overlays until save while rotate replaces the bitmap at
                    // once.
                    if (!mosaicView.hasPaths() && !paintView.hasStrokes()) {
                        setMode(EDIT_MODE_ROTATE)
                    } else {
                        Toast.makeText(applicationContext,
                            resources.getString(R.string.error_rotate),
                            Toast.LENGTH_SHORT).show()
                        return@setOnNavigationItemSelectedListener false
                    }
                }
            }
            return@setOnNavigationItemSelectedListener true
        }
        // The path extra is required: a missing extra throws on path!!. Tab taps before bitmap is
        // set do nothing, because setMode returns early.
        val path = intent.getStringExtra("photo_path")
        Glide.with(applicationContext).asBitmap().load(path!!)
            .into(BitmapLoadCallback(this))
    }

    /**
     * Looks up every view the other methods use; each lateinit view field must be set here before
     * initData or setMode touches it. Tool controls are found inside their own tab panels.
     */
    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.edit_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        // The toolbar's navigation button calls finish directly; the save prompt is shown only by
        // the back key.
        toolbar.setNavigationOnClickListener { finish() }

        editNavigationView = findViewById(R.id.edit_nav_view)
        saveButton = findViewById(R.id.edit_save)
        imageViewTouch = findViewById(R.id.itemImageView)
        paintView = findViewById(R.id.paintView)
        mosaicView = findViewById(R.id.mosaicView)
        cropView = findViewById(R.id.cropView)

        paintTabView = findViewById(R.id.paintListView)
        colorGroup = paintTabView.findViewById(R.id.cg_colors)
        paintRevokeImg = paintTabView.findViewById(R.id.paint_revoke_img)

        mosaicTabView = findViewById(R.id.mosaicListView)
        actionBaseLayout = mosaicTabView.findViewById(R.id.action_base)
        actionBaseImg = mosaicTabView.findViewById(R.id.action_base_img)
        groundGlassLayout = mosaicTabView.findViewById(R.id.action_ground_glass)
        groundGlassImg = mosaicTabView.findViewById(R.id.action_ground_glass_img)
        mosaicRevokeLayout = mosaicTabView.findViewById(R.id.mosaic_revoke)

        rotateTabView = findViewById(R.id.rotateListView)
        leftRightLayout = rotateTabView.findViewById(R.id.left_right_layout)
        topBottomLayout = rotateTabView.findViewById(R.id.top_bottom_layout)
        turnLeftLayout = rotateTabView.findViewById(R.id.turn_left_layout)
        turnRightLayout = rotateTabView.findViewById(R.id.turn_right_layout)
        leftRightImg = rotateTabView.findViewById(R.id.left_right_img)
        topBottomImg = rotateTabView.findViewById(R.id.top_bottom_img)
        turnLeftImg = rotateTabView.findViewById(R.id.turn_left_img)
        turnRightImg = rotateTabView.findViewById(R.id.turn_right_img)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit
    }

    /**
     * Last step of the save chain, called from MergePaintTask or CropTask once bitmap holds the
     * final image. It writes the image as a timestamped .jpg in the photo folder and clears
     * modified. It closes the progress dialog if showing and calls FileUtils.scanMedia. Then it
     * opens PreviewImgActivity with the path and name and finishes with RESULT_OK.
     */
    fun saveImage() {
        UMPostUtils.onEvent(applicationContext,"edit_done_save_click")
        // The name has one-second resolution, in the form yyyy.MM.dd.HH.mm.ss.jpg, so two saves in
        // the same second give the same path.
        val format = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
        val calendar = Calendar.getInstance()
        val photoName = format.format(calendar.time) + ".jpg"
        val path = FileUtils.getPhotoDir() + photoName
        // The directory is ensured before the write so saveBitmap has a folder to write into.
        FileUtils.ensureDir(FileUtils.getPhotoDir())
        FileUtils.saveBitmap(path, bitmap!!)
        modified = false
        DialogHelper.dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                // Clearing the shared reference as well keeps a later isShowing check from finding
                // this dialog again.
                DialogHelper.dialog = null
            }
        }
        FileUtils.scanMedia(applicationContext, path)
        Toast.makeText(applicationContext,
            resources.getString(R.string.save_success),
            Toast.LENGTH_SHORT).show()
        val intent = Intent(applicationContext, PreviewImgActivity::class.java)
        intent.putExtra("photo_path", path)
        intent.putExtra("photo_name", photoName)
        startActivity(intent)
        // setResult comes before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Starts the save chain: shows the progress dialog, then gives MaskTask the image view matrix
     * as it is now. The matrix must be read here, before any step calls setImageBitmap on
     * imageViewTouch.
     */
    fun startMaskTask() {
        val dialogText = resources.getString(R.string.dialog_make)
        DialogHelper.showProgress(this, dialogText)
        val imageViewBaseMatrix = imageViewTouch.imageMatrix
        maskTask = MaskTask(imageViewBaseMatrix)
        maskTask!!.execute(bitmap)
    }

    /**
     * Switches the editor to one tab. Each branch runs only when the tab changes, so tapping the
     * current tab again keeps its state. On each entry it shows that tab's panel, hides the
     * others, sets setIsOperation on the overlays and registers the panel's click listeners again.
     */
    fun setMode(mode: Int) {
        if (bitmap == null)
            return
        when (mode) {
            EDIT_MODE_TAG -> {
                if (this.mode != EDIT_MODE_TAG) {
                    this.mode = EDIT_MODE_TAG
                    imageViewTouch.setImageBitmap(bitmap)
                    rotateTabView.visibility = View.INVISIBLE
                    mosaicTabView.visibility = View.INVISIBLE
                    cropView.visibility = View.INVISIBLE
                    // The mosaic overlay stays visible in doodle mode so painted mosaic paths
                    // remain on screen, while only paintView gets setIsOperation(true).
                    paintView.visibility = View.VISIBLE
                    mosaicView.visibility = View.VISIBLE
                    paintTabView.visibility = View.VISIBLE
                    mosaicView.setIsOperation(false)
                    cropView.setIsOperation(false)
                    val bitmapWidth = bitmap!!.width
                    // Kotlin's when takes the first matching range, so the shared bounds go to the
                    // lower branch: 400 gets 4f, 700 gets 8f, 1300 gets 16f. Widths above 1500
                    // fall to else and get 1/80 of the width (a 4000 px photo 50f), so the line
                    // shows on screen as thick as on smaller photos.
                    when (bitmapWidth) {
                        in 0..400 -> {
                            paintView.setWidth(4f)
                        }
                        in 400..700 -> {
                            paintView.setWidth(8f)
                        }
                        in 700..1300 -> {
                            paintView.setWidth(16f)
                        }
                        in 1300..1500 -> {
                            paintView.setWidth(18f)
                        }
                        else -> {
                            paintView.setWidth(bitmapWidth / 80f)
                        }
                    }
                    // After a rotate the bitmap size can differ from the paint layer's, for
                    // example an 800x600 image turned to 600x800, so the layer is resized to
                    // match; the check runs only while modified is set.
                    if (modified) {
                        if (paintView.getBitmapWidthSize() != bitmap!!.width
                            && paintView.getBitmapHeightSize() != bitmap!!.height) {
                            paintView.setBitmapSize(bitmap!!.width, bitmap!!.height)
                        }
                    }
                    paintView.setIsOperation(true)
                    // The listener reads the checked id from colorGroup itself; any id other than
                    // the four named ones, including none checked, gives red.
                    colorGroup!!.setOnCheckedChangeListener { _, _ ->
                        val btnId = colorGroup?.btnId
                        when (btnId ) {
                            R.id.rad_white->{
                                paintView.setColor(Color.WHITE)
                            }
                            R.id.rad_black->{
                                paintView.setColor(Color.BLACK)
                            }
                            R.id.rad_yellow->{
                                paintView.setColor(Color.YELLOW)
                            }
                            R.id.rad_green->{
                                paintView.setColor(Color.GREEN)
                            }
                            else->{
                                paintView.setColor(Color.RED)
                            }
                        }
                    }
                    paintRevokeImg.setOnClickListener { paintView.undo() }
                }
            }
            EDIT_MODE_MASK -> {
                if (this.mode != EDIT_MODE_MASK) {
                    this.mode = EDIT_MODE_MASK
                    // Undoes any zoom: the mosaic overlay shows its paths over the fitted photo.
                    imageViewTouch.setImageBitmap(bitmap)
                    paintTabView.visibility = View.INVISIBLE
                    rotateTabView.visibility = View.INVISIBLE
                    cropView.visibility = View.INVISIBLE
                    mosaicTabView.visibility = View.VISIBLE
                    paintView.visibility = View.VISIBLE
                    mosaicView.visibility = View.VISIBLE
                    paintView.setIsOperation(false)
                    cropView.setIsOperation(false)
                    mosaicView.setIsOperation(true)
                    // Effect bitmaps are built on the first entry and rebuilt after a rotate or
                    // flip; otherwise the cached ones are reused.
                    if (mosaicResources.size == 0 || modified) {
                        mosaicResources.clear()
                        val srcWidth = bitmap!!.width
                        val srcHeight = bitmap!!.height
                        var mosaicBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888)
                        val mosaicBitmapCanvas = Canvas(mosaicBitmap)
                        run {
                            // Pixelation splits the image into 20 px cells, each filled with the
                            // colour of its top-left pixel. A 1000x730 photo gives bw = 50 and bh
                            // = ceil(36.5) = 37; the last row starts at y = 720 and its end 740 is
                            // clamped to 730. Since i < bw, x = i*20 always lies inside the width,
                            // so getPixel stays in range.
                            val block = 20f
                            val bw = Math.ceil((srcWidth / block).toDouble()).toInt()
                            val bh = Math.ceil((srcHeight / block).toDouble()).toInt()
                            val paint = Paint()
                            paint.isAntiAlias = true
                            for (i in 0 until bw) {
                                for (j in 0 until bh) {
                                    val x = (i * block).toInt()
                                    val y = (j * block).toInt()
                                    var endX = x + block.toInt()
                                    var endY = y + block.toInt()
                                    endX = if (endX > srcWidth) srcWidth else endX
                                    endY = if (endY > srcHeight) srcHeight else endY
                                    val color = bitmap!!.getPixel(x, y)
                                    val rect = Rect(x, y, endX, endY)
                                    paint.color = color
                                    mosaicBitmapCanvas.drawRect(rect, paint)
                                }
                            }
                            mosaicBitmapCanvas.save()
                        }
                        mosaicResources[MosaicEffect.MOSAIC] = mosaicBitmap

                        mosaicBitmap = Bitmap.createBitmap(bitmap!!.width, bitmap!!.height, Bitmap.Config.ARGB_8888)
                        // The blur effect runs the RenderScript intrinsic blur from the full image
                        // into a second bitmap of the same size; 25 is the largest radius
                        // ScriptIntrinsicBlur accepts. The RenderScript context is destroyed once
                        // the result is copied back.
                        val renderScript = RenderScript.create(applicationContext)
                        val blurInStance = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
                        val inAllocation = Allocation.createFromBitmap(renderScript, bitmap!!)
                        val outAllocation = Allocation.createFromBitmap(renderScript, mosaicBitmap)
                        blurInStance.setRadius(25f)
                        blurInStance.setInput(inAllocation)
                        blurInStance.forEach(outAllocation)
                        outAllocation.copyTo(mosaicBitmap)
                        renderScript.destroy()

                        mosaicResources[MosaicEffect.BLUR] = mosaicBitmap
                        mosaicView.setMosaicResource(mosaicResources)
                        mosaicView.setMosaicBrushWidth(80)
                    }
                    // The current bitmap is set as the mosaic background on every entry, whether
                    // or not the effects were rebuilt.
                    mosaicView.setMosaicBackgroundResource(bitmap)
                    // The two buttons pick the effect for mosaicView and swap which icon shows
                    // pressed.
                    actionBaseLayout.setOnClickListener {
                        mosaicView.setMosaicEffect(MosaicEffect.MOSAIC)
                        actionBaseImg.setImageResource(R.drawable.ic_mosaic_one_pressed)
                        groundGlassImg.setImageResource(R.drawable.ic_mosaic_two_normal)
                    }
                    groundGlassLayout.setOnClickListener {
                        mosaicView.setMosaicEffect(MosaicEffect.BLUR)
                        actionBaseImg.setImageResource(R.drawable.ic_mosaic_one_normal)
                        groundGlassImg.setImageResource(R.drawable.ic_mosaic_two_pressed)
                    }
                    mosaicRevokeLayout.setOnClickListener { mosaicView.undo() }
                }
            }
            EDIT_MODE_CROP -> {
                if (this.mode != EDIT_MODE_CROP) {
                    this.mode = EDIT_MODE_CROP
                    imageViewTouch.setImageBitmap(bitmap)
                    paintTabView.visibility = View.INVISIBLE
                    rotateTabView.visibility = View.INVISIBLE
                    mosaicTabView.visibility = View.INVISIBLE
                    paintView.visibility = View.VISIBLE
                    mosaicView.visibility = View.VISIBLE
                    cropView.visibility = View.VISIBLE
                    paintView.setIsOperation(false)
                    mosaicView.setIsOperation(false)
                    cropView.setIsOperation(true)
                    // Fit-to-screen is applied and scaling disabled before the bitmap rect is
                    // read. setImageBitmap resets the base matrix until the next layout, so the
                    // rect is read in a post, after it: the initial crop frame then matches the
                    // image as displayed, and the image view matrix stays fixed while cropping.
                    imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
                    imageViewTouch.setScaleEnabled(false)
                    imageViewTouch.setDoubleTapEnabled(false)
                    imageViewTouch.post {
                        val bitmapRect = imageViewTouch.getBitmapRect()
                        cropView.setCropRect(bitmapRect)
                    }
                }
            }
            // Each button below replaces bitmap with a transformed copy, sets modified and marks
            // only its own icon pressed.
            EDIT_MODE_ROTATE -> {
                if (this.mode != EDIT_MODE_ROTATE) {
                    this.mode = EDIT_MODE_ROTATE
                    mosaicTabView.visibility = View.INVISIBLE
                    paintTabView.visibility = View.INVISIBLE
                    rotateTabView.visibility = View.VISIBLE
                    cropView.visibility = View.INVISIBLE
                    paintView.setIsOperation(false)
                    mosaicView.setIsOperation(false)
                    leftRightLayout.setOnClickListener {
                        modified = true
                        leftRightImg.setImageResource(R.drawable.ic_left_and_right_pressed)
                        topBottomImg.setImageResource(R.drawable.ic_top_and_bottom_normal)
                        turnLeftImg.setImageResource(R.drawable.ic_turn_lift_normal)
                        turnRightImg.setImageResource(R.drawable.ic_turn_right_normal)
                        // In the mirror, scale(-1, 1) sends x to -x and the translate by the width
                        // brings it back, so column x ends at width - x. On an 800 px image the
                        // column at x = 100 lands at 700. The copy keeps the source size and
                        // config.
                        val oldBitmap = bitmap
                        val modBm = Bitmap.createBitmap(oldBitmap!!.width, oldBitmap.height, oldBitmap.config)
                        val canvas = Canvas(modBm)
                        val paint = Paint()
                        val matrix = Matrix()
                        matrix.setScale(-1f, 1f)
                        matrix.postTranslate(oldBitmap.width.toFloat(), 0f)
                        canvas.drawBitmap(oldBitmap, matrix, paint)
                        bitmap = modBm
                        imageViewTouch.setImageBitmap(bitmap)
                    }
                    topBottomLayout.setOnClickListener {
                        modified = true
                        leftRightImg.setImageResource(R.drawable.ic_left_and_right_normal)
                        topBottomImg.setImageResource(R.drawable.ic_top_and_bottom_pressed)
                        turnLeftImg.setImageResource(R.drawable.ic_turn_lift_normal)
                        turnRightImg.setImageResource(R.drawable.ic_turn_right_normal)
                        // This mirrors on y instead: row y lands at height - y, so row 50 of a 600
                        // px image lands at 550.
                        val oldBitmap = bitmap
                        val modBm = Bitmap.createBitmap(oldBitmap!!.width, oldBitmap.height, oldBitmap.config)
                        val canvas = Canvas(modBm)
                        val paint = Paint()
                        val matrix = Matrix()
                        matrix.setScale(1f, -1f)
                        matrix.postTranslate(0f, oldBitmap.height.toFloat())
                        canvas.drawBitmap(oldBitmap, matrix, paint)
                        bitmap = modBm
                        imageViewTouch.setImageBitmap(bitmap)
                    }
                    turnLeftLayout.setOnClickListener {
                        modified = true
                        leftRightImg.setImageResource(R.drawable.ic_left_and_right_normal)
                        topBottomImg.setImageResource(R.drawable.ic_top_and_bottom_normal)
                        turnLeftImg.setImageResource(R.drawable.ic_turn_lift_pressed)
                        turnRightImg.setImageResource(R.drawable.ic_turn_right_normal)
                        val oldBitmap = bitmap
                        // createBitmap with a -90 rotation turns the image left and swaps its
                        // sides, so 800x600 becomes 600x800; filter true smooths the resampling.
                        val matrix = Matrix()
                        matrix.setRotate(-90f)
                        val modBm = Bitmap.createBitmap(oldBitmap!!,
                            0,
                            0,
                            oldBitmap.width,
                            oldBitmap.height,
                            matrix,
                            true)
                        bitmap = modBm
                        imageViewTouch.setImageBitmap(bitmap)
                    }
                    turnRightLayout.setOnClickListener {
                        modified = true
                        leftRightImg.setImageResource(R.drawable.ic_left_and_right_normal)
                        topBottomImg.setImageResource(R.drawable.ic_top_and_bottom_normal)
                        turnLeftImg.setImageResource(R.drawable.ic_turn_lift_normal)
                        turnRightImg.setImageResource(R.drawable.ic_turn_right_pressed)
                        val oldBitmap = bitmap
                        val matrix = Matrix()
                        // Same as turn left but with +90, turning the image right; the sides swap
                        // the same way.
                        matrix.setRotate(90f)
                        val modBm = Bitmap.createBitmap(oldBitmap!!,
                            0,
                            0,
                            oldBitmap.width,
                            oldBitmap.height,
                            matrix,
                            true)
                        bitmap = modBm
                        imageViewTouch.setImageBitmap(bitmap)
                    }
                }
            }
            else -> {
                // Any other id resets mode to none and hides every tool panel, leaving the
                // overlays and cropView as they were.
                this.mode = EDIT_MODE_NONE
                paintTabView.visibility = View.INVISIBLE
                mosaicTabView.visibility = View.INVISIBLE
                rotateTabView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Second save step: on a background thread it draws the doodle layer over the bitmap left by
     * MaskTask. It reads the activity's bitmap field and the paint layer from paintView, and
     * returns a new ARGB_8888 bitmap of the photo's size. It returns null if bitmap is null or any
     * exception is thrown.
     */
    inner class MergePaintTask : AsyncTask<Bitmap?, Void?, Bitmap?>() {
        override fun doInBackground(vararg bitmaps: Bitmap?): Bitmap? {
            var result: Bitmap? = null
            try {
                val oldBitmap = bitmap
                val paintBitmap = paintView.getPaintBit()!!
                oldBitmap ?: return result
                val oldWidth = oldBitmap.width
                val oldHeight = oldBitmap.height
                val paintWidth = paintBitmap.width
                val paintHeight = paintBitmap.height
                result = Bitmap.createBitmap(oldWidth, oldHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(result)
                canvas.drawBitmap(oldBitmap, 0f, 0f, null)
                // The paint layer is drawn unscaled and centred, with offsets of half the size
                // difference. Equal sizes give (0, 0); a 900x800 layer on a 1000x800 photo starts
                // at x = 50.
                canvas.drawBitmap(paintBitmap,
                    (oldWidth - paintWidth) / 2f,
                    (oldHeight - paintHeight) / 2f,
                    null)
                canvas.save()
                canvas.restore()
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            return result
        }

        /**
         * Runs on the UI thread: stores and shows the merged image, then in crop mode hands it to
         * CropTask and otherwise saves at once. A null result shows the save-error toast and ends
         * the chain.
         */
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            if (result != null) {
                bitmap = result
                imageViewTouch.setImageBitmap(bitmap)
                if (mode == EDIT_MODE_CROP) {
                    cropTask = CropTask()
                    cropTask!!.execute(result)
                } else {
                    saveImage()
                }
            } else {
                Toast.makeText(applicationContext,
                    resources.getString(R.string.error_save),
                    Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * First save step, built with the matrix from startMaskTask and whether mosaicView has paths
     * at that moment. drawPaths hands PathMaskBase the drawing of mosaicView's paths onto a canvas
     * through a view-to-bitmap matrix.
     */
    inner class MaskTask(imageViewBaseMatrix: Matrix) :
        PathMaskBase(imageViewBaseMatrix, mosaicView.hasPaths()) {
        override fun drawPaths(canvas: Canvas, viewToBitmap: Matrix) =
            mosaicView.drawPaths(canvas, viewToBitmap)

        // The mosaic is baked; the doodle layer is merged next.
        override fun onPostExecute(result: Bitmap?) {
            // A null result is stored too; MergePaintTask then finds no bitmap and reports the
            // save error.
            bitmap = result
            mergePaintTask = MergePaintTask()
            mergePaintTask!!.execute(bitmap)
        }
    }

    /**
     * Final step in crop mode: maps the crop frame from view to bitmap coordinates and cuts that
     * region out of the merged bitmap passed to execute. It returns null if the region does not
     * fit the bitmap.
     */
    inner class CropTask : AsyncTask<Bitmap?, Void?, Bitmap?>() {

        override fun doInBackground(vararg bitmaps: Bitmap?): Bitmap? {
            val bitmap = bitmaps[0]
            // The frame is copied into a new RectF so mapRect below does not change cropView's own
            // rect.
            val cropRect = RectF(cropView.cropRect)
            // cropRect is in view coordinates; viewToBitmap, built from the image view matrix
            // taken when save was tapped (the merge has since reset the view), converts the copy.
            val matrix = maskTask!!.imageMatrix
            val values = FloatArray(9)
            matrix.getValues(values)
            val inverse = MatrixValues(values).inverse()
            val viewToBitmap = Matrix()
            viewToBitmap.setValues(inverse.toArray())
            // With an image matrix of scale 0.5 and translate (0, 100), the view rect (50, 150,
            // 250, 350) maps to (100, 100, 500, 500) in the bitmap.
            viewToBitmap.mapRect(cropRect)
            var cropped: Bitmap? = null
            try {
                // Position and size are truncated to whole pixels separately. createBitmap throws
                // IllegalArgumentException when the region reaches past the bitmap or has zero
                // width or height, and that case returns null.
                cropped = Bitmap.createBitmap(bitmap!!,
                    cropRect.left.toInt(),
                    cropRect.top.toInt(),
                    cropRect.width().toInt(),
                    cropRect.height().toInt())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            return cropped
        }

        /**
         * On success the crop frame is hidden and the cut image saved; on failure the cut-error
         * toast shows and nothing is written.
         */
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            if (result != null) {
                cropView.visibility = View.INVISIBLE
                bitmap = result
                saveImage()
            } else {
                Toast.makeText(applicationContext,
                    resources.getString(R.string.error_cut),
                    Toast.LENGTH_SHORT).show()
            }
        }

    }

}
