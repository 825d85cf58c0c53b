/*
 * Cuts one picked photo into a grid of 2, 3, 4, 6 or 9 pieces and hands them to a save step on
 * request. initData prepares the photo folder and opens the size dialog. onCountSelected then
 * picks the GridSplitter, the ImageViews and the output file, and opens ImageSelector for one
 * image. The cropped bitmap reaches processImage, which runs the splitter on an IO coroutine with
 * an ImageShowListener and requests a feed ad. The save button passes the activity to
 * SaveGongGeCoroutine only while bitmaps is not empty, and fields such as splitter, imageViews,
 * bitmaps and the output name carry state between these steps.
 */
package com.bratalia.puzzle.activity

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import api.ttfeed.Express_API_TT

import app.ad.config.AdSdkConfig
import app.bitmap.split.GridSplitter
import app.bitmap.split.SplitCoroutine
import app.puzzle.core.bitmap.split.SplitFour
import app.puzzle.core.bitmap.split.SplitNine
import app.puzzle.core.bitmap.split.SplitSix
import app.puzzle.core.bitmap.split.SplitThree
import app.puzzle.core.bitmap.split.SplitTwo
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.puzzle.listener.ImageShowListener
import app.puzzle.listener.SaveGongGeCoroutine
import app.media.CropCallback
import app.media.ImageSelector
import app.media.SelectCallback
import app.media.SelectConfig

import app.util.AppUtils

import com.dotools.toutiaolibrary.TT_Express
import com.dotools.umlibrary.UMPostUtils
import com.dtbus.ggs.KGSManager
import com.google.android.material.snackbar.Snackbar
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.base.BaseActivity
import com.bratalia.puzzle.select.MediaData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * 九宫格生成器界面
 */
class GongGeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Anchor view for every snackbar shown by showSnackbar.
     */
    private lateinit var mImagesLayout: RelativeLayout
    private lateinit var mSaveImg: ImageView
    private lateinit var mRechooseBtn: Button

    /**
     * 头条信息流展示布局
     */
    private lateinit var mTTbody: RelativeLayout

    //保存的图片的名称
    var imageName: String? = null

    //保存图片的路径
    var imagePath: String? = null
    /**
     * Created in onCountSelected, deleted and recreated at the same path on each later count
     * choice, and deleted again whenever processImage runs.
     */
    private var outputFile: File? = null//最终输出的文件

    //分割器
    var splitter: GridSplitter? = null
    /**
     * The visible subset of imageViewIds for the current count; onCountSelected hides and clears
     * it before refilling, so it holds 2, 3, 4, 6 or 9 views, or none for any other count.
     */
    val imageViews: ArrayList<ImageView> = arrayListOf()

    /**
     * This class only replaces it with an empty list when a count is chosen, and the save button
     * refuses to work while it is empty.
     */
    var bitmaps: ArrayList<Bitmap> = arrayListOf()
    var paths: ArrayList<String> = arrayListOf()

    /**
     * One instance serves every ad load, since showExpressAd runs after each processed image.
     */
    private val ttExpress = TT_Express()
    /**
     * Nine cell ids in order; most counts take a prefix of this list, but four takes the first,
     * second, fourth and fifth ids.
     */
    private val imageViewIds: ArrayList<Int> = arrayListOf(
        R.id.iv_image1,
        R.id.iv_image2,
        R.id.iv_image3,
        R.id.iv_image4,
        R.id.iv_image5,
        R.id.iv_image6,
        R.id.iv_image7,
        R.id.iv_image8,
        R.id.iv_image9
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_gongge
    }

    override fun initData() {
        //初始化保存的路径
        val dir = FileUtils.getPhotoDir()
        val file = File(dir)
        if (!file.exists()) {
            file.mkdirs()
        }

        // Passing false means the first size dialog cannot be dismissed by touching outside it,
        // unlike the one opened from the re-choose button.
        showSelectDialog(false)
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.gongge_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        mImagesLayout = findViewById(R.id.gongge_images_layout)
        mSaveImg = findViewById(R.id.gongge_save)
        mRechooseBtn = findViewById(R.id.gongge_re_btn)

        mTTbody = findViewById(R.id.gongge_tt_body)

        mSaveImg.setOnClickListener(this)
        mRechooseBtn.setOnClickListener(this)
    }

    /**
     * 展示信息流广告
     */
    private fun showExpressAd() {
        //展示信息留广告
        if (AppUtils.mayShowAds(applicationContext)) {
            // The ad loads only when both AppUtils.mayShowAds and the KGSManager status for GDT
            // allow it; otherwise mTTbody keeps its current visibility.
            if (KGSManager.getKGStatus(KGSManager.GDT, applicationContext)) {
                val manager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val point = Point()
                manager.defaultDisplay.getRealSize(point)
                // Screen width less 100 pixels, converted to density-independent units and
                // rounded: a 1080-pixel screen at density 3 gives 980 / 3 + 0.5 = 327.17, so 327.
                val adWidth = ((point.x - 100).toFloat() / applicationContext.resources.displayMetrics.density + 0.5f).toInt()
                val imgHeight = 0
                ttExpress.LoadTTExpress(this, AdSdkConfig.TT_APP_ID, "YOUR_EXPRESS_CODE_ID", adWidth, imgHeight, 1, false, mTTbody, object : Express_API_TT.TTExpressListener {
                    override fun onError(code: Int, msg: String?) {
                        Log.e("gongge", "$code-$msg")
                        val map = HashMap<String, String>()
                        map["error"] = "code:$code msg:$msg"
                        UMPostUtils.onEventMap(applicationContext, "gongge_ad_pullfailed", map)
                        // A failed load hides the ad area; onLoad makes it visible again on a
                        // later success.
                        mTTbody.visibility = View.GONE
                    }

                    override fun onObShow(index: Int) {
                        UMPostUtils.onEvent(applicationContext, "gongge_ad_show")
                    }

                    override fun onRenderSuccess() {}
                    override fun onDislike() {}
                    override fun onRenderFail(msg: String?, code: Int) {
                        mTTbody.visibility = View.GONE
                    }

                    override fun onLoad(count: Int) {
                        mTTbody.visibility = View.VISIBLE
                        UMPostUtils.onEvent(applicationContext, "gongge_ad_pullsucceed")
                    }

                    override fun onObClicked(index: Int) {
                        UMPostUtils.onEvent(applicationContext, "gongge_ad_click")
                    }
                })
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.gongge_re_btn -> {
                UMPostUtils.onEvent(applicationContext, "gongge_rechoose")
                showSelectDialog(true)
            }
            R.id.gongge_save -> {
                UMPostUtils.onEvent(applicationContext, "gongge_save_click")
                // Pieces are required before saving; the progress dialog shows first and the
                // saving then runs off the main thread with the activity passed in.
                if (bitmaps.size > 0) {
                    DialogHelper.showProgress(
                        this,
                        resources.getString(R.string.dialog_make)
                    )
                    CoroutineScope(Dispatchers.IO).launch { SaveGongGeCoroutine.saveGongGe(this@GongGeActivity) }
                } else {
                    showSnackbar("请选择照片")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    //显示选择尺寸dialog
    private fun showSelectDialog(cancelOnTouchOutside: Boolean) {
        // Runs each time the dialog reports a count, so every step here starts over from the
        // previous selection's state.
        val listener = object : GongGeCountListener {

            override fun onCountSelected(count: Int) {
                //清空imageView
                if (imageViews.size > 0) {
                    imageViews.forEach { imageView ->
                        imageView.visibility = View.GONE
                    }
                    imageViews.clear()
                }
                // The hidden pieces go too, so a save before the next cut does not write them.
                bitmaps = arrayListOf()
                // Only these five counts set a splitter and views; any other count keeps the old
                // splitter and leaves imageViews empty.
                when (count) {
                    2 -> {
                        splitter = SplitTwo()
                        imageViews.add(findViewById(imageViewIds[0]))
                        imageViews.add(findViewById(imageViewIds[1]))
                    }
                    3 -> {
                        splitter = SplitThree()
                        imageViewIds.forEachIndexed { index, id ->
                            if (index < 3) imageViews.add(findViewById(id))
                        }
                    }
                    4 -> {
                        splitter = SplitFour()
                        imageViews.add(findViewById(imageViewIds[0]))
                        imageViews.add(findViewById(imageViewIds[1]))
                        imageViews.add(findViewById(imageViewIds[3]))
                        imageViews.add(findViewById(imageViewIds[4]))
                    }
                    6 -> {
                        splitter = SplitSix()
                        imageViewIds.forEachIndexed { index, id ->
                            if (index < 6) imageViews.add(findViewById(id))
                        }
                    }
                    9 -> {
                        splitter = SplitNine()
                        imageViewIds.forEach { id ->
                            imageViews.add(findViewById(id))
                        }
                    }
                }
                val map = HashMap<String, String>()
                // Logs imageViews.size, which equals the chosen count for the handled counts and
                // is 0 otherwise.
                map["num"] = "${imageViews.size}"
                UMPostUtils.onEventMap(applicationContext, "gongge_number", map)
                // The first choice names the file after the current time with the pattern
                // yyyy.MM.dd.HH.mm.ss plus .jpg; imagePath and imageName are joined with no
                // separator added.
                if (outputFile == null) {
                    val formatter = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
                    val curDate = Calendar.getInstance().time
                    val date = formatter.format(curDate)
                    imageName = "$date.jpg"
                    imagePath = FileUtils.getPhotoDir()
                    outputFile = File(imagePath + imageName)
                } else {
                    // Later choices delete the old file and keep the same name and folder, so the
                    // output path stays fixed for the life of the activity.
                    outputFile!!.delete()
                    outputFile = File(imagePath + imageName)
                }

                val config = SelectConfig().apply {
                    this.showCamera = false//显示拍照相机
                    this.enableCrop = false//裁剪
                    this.selectMode = 1
                    this.singleSelect = true//单选
                    //callBack，选择完成后回调
                    callback = object : SelectCallback {
                        // One tap picks and returns, and only the first item is cropped. The
                        // crop aspect comes from the current splitter's column and row counts.
                        override fun onSelected(result: ArrayList<MediaData>) {
                            ImageSelector.getInstance().startCrop(
                                this@GongGeActivity,
                                result[0].realPath,
                                splitter!!.columns,
                                splitter!!.rows,
                                object :
                                    CropCallback {
                                    override fun cropImage(bitmap: Bitmap) {
                                        processImage(bitmap)
                                    }
                                })
                        }

                        // Cancelling leaves things as reset above: views hidden, bitmaps empty and
                        // the new splitter in place, so saving reports that no photo is chosen
                        // until another pick.
                        override fun onCancel() {

                        }
                    }
                }
                // Opening the picker is the last step, so splitter is already set when the crop
                // callback reads it.
                ImageSelector.getInstance().start(applicationContext, config)

            }
        }
        // The weak reference and the dialog are kept in DialogHelper's shared fields, and each
        // radio group change goes to DialogHelper.onGongGeChecked with this listener.
        DialogHelper.contextRef = WeakReference(this)
        val builder = AlertDialog.Builder(DialogHelper.contextRef!!.get(), R.style.MyDialogStyle)
        val view = LayoutInflater.from(DialogHelper.contextRef!!.get())
            .inflate(R.layout.dialog_gongge_select_layout, null, false)
        view.findViewById<RadioGroup>(R.id.group_gongge)
            .setOnCheckedChangeListener { group, checkedId -> DialogHelper.onGongGeChecked(listener, group, checkedId) }
        DialogHelper.dialog = builder.setView(view).create()
        DialogHelper.dialog!!.setCanceledOnTouchOutside(cancelOnTouchOutside)
        val attributes = DialogHelper.dialog!!.window!!.attributes
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.CENTER
        DialogHelper.dialog!!.window!!.attributes = attributes
        attributes.windowAnimations = R.style.DialogAnimStyle
        DialogHelper.dialog!!.show()
    }

    //处理图片
    fun processImage(src: Bitmap?) {
        try {
            // With no bitmap, FileUtils.pickImage is called instead of splitting.
            if (src == null) {
                FileUtils.pickImage(
                    this,
                    33
                )
            } else {
                // Captured locally so the coroutine keeps splitting this splitter even if a later
                // count choice replaces the field; if no splitter was chosen, the !! throws and
                // the catch shows the load error.
                val currentSplitter = splitter!!
                currentSplitter.setSource(src)
                currentSplitter.showListener = ImageShowListener(this)
                CoroutineScope(Dispatchers.IO).launch { SplitCoroutine.split(currentSplitter) }
            }
            // Runs after both branches: any file at the output path is removed and another feed ad
            // is requested.
            outputFile?.delete()
            showExpressAd()
        } catch (e: Exception) {
            e.printStackTrace()
            val error = resources.getString(R.string.error_load_img)
            showSnackbar(error)
        }
    }

    private fun showSnackbar(text: String) {
        Snackbar.make(mImagesLayout, text, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The size dialog hands the chosen count (2, 3, 4, 6 or 9) to onCountSelected.
     */
    interface GongGeCountListener : DialogHelper.GongGeListener {
        fun onCountSelected(count: Int)
    }
}
