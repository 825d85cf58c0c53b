/*
 * Shows one image whose path comes in the "photo_path" extra, titled with its file name, with
 * done, share and delete buttons. When a path is present and the "show_ad" extra is not false, it
 * may load an interstitial ad sized from the screen width, gated by AppUtils.mayShowAds and
 * KGSManager.getKGStatus. Deleting asks for confirmation first and, only if the file is removed,
 * sets RESULT_OK for the caller. Both delete and the back key go through notifyAndFinish, which
 * broadcasts "refresh_action_photo" before closing. initView must run before initData, since
 * initData loads into photoView.
 */
package com.bratalia.puzzle.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.ad.config.AdSdkConfig
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.puzzle.listener.PreviewAdListener
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.dotools.toutiaolibrary.TT_ExpressInteraction
import com.dotools.umlibrary.UMPostUtils
import com.dtbus.ggs.KGSManager
import com.github.chrisbanes.photoview.PhotoView
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.base.BaseActivity

class PreviewImgActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View) {
        when(v.id) {
            R.id.preview_ok -> {
                UMPostUtils.onEvent(applicationContext,"save_home_click")
                finish()
            }
            R.id.pre_share -> {
                UMPostUtils.onEvent(applicationContext,"save_share_click")
                // photoPath is set only in initData, which finishes the activity when it is null,
                // so these buttons are reached only with a path.
                FileUtils.shareFile(this, photoPath!!)
            }
            R.id.pre_delete -> {
                UMPostUtils.onEvent(applicationContext,"save_delete_click")
                DialogHelper.showConfirm(this, resources.getString(R.string.dialog_delete_tip)
                        , resources.getString(R.string.dialog_delete_pic)
                        , resources.getString(R.string.dialog_ok)
                        , resources.getString(R.string.dialog_no),
                        object : DialogHelper.DialogListener {
                            override fun onConfirm() {
                                // If the delete fails, the dialog closes with no result and no
                                // toast, and the page stays open.
                                if (FileUtils.deleteFile(applicationContext, photoPath!!)) {
                                    setResult(Activity.RESULT_OK)
                                    notifyAndFinish()
                                    // Uses the application context, so the toast still shows after
                                    // the activity finishes.
                                    Toast.makeText(applicationContext, resources.getString(R.string.delete_success), Toast.LENGTH_SHORT)
                                            .show()
                                    finish()
                                }
                            }

                            override fun onCancel() {

                            }

                        })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called whether or not an ad was ever loaded, since the object is created together with
        // the activity.
        ttInteraction.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Broadcasts and finishes here. Returning false means super.onKeyDown is not reached
            // for the back key.
            notifyAndFinish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private lateinit var photoView: PhotoView
    private var photoPath: String? = null
    private var ttInteraction = TT_ExpressInteraction()

    override fun initData() {
        photoPath = intent.getStringExtra("photo_path")

        // Defaults to true, so a caller must pass false explicitly to skip the ad.
        val showAd = intent.getBooleanExtra("show_ad", true)

        if (photoPath != null) {
            if (showAd) {
                // 外界传入的状态为 false 时，不进行广告加载
                //检测环境
                if (AppUtils.mayShowAds(applicationContext)) { //可以显示
                    if (KGSManager.getKGStatus(KGSManager.GDT, applicationContext)) {
                        //获取设备当前宽度
                        val wm = applicationContext.getSystemService(WINDOW_SERVICE) as WindowManager

                        val screenSize = Point()

                        // this gives us the display size in the orientation of the device
                        wm.defaultDisplay.getRealSize(screenSize)

                        val width = screenSize.x.toFloat()
                        val paddingPx = 100f

                        val scale = applicationContext.resources.displayMetrics.density

                        // Screen width in pixels minus 100 px, converted to dp and rounded. For
                        // example, 1080 px at density 3 gives (1080 − 100) / 3 + 0.5 = 327.17, so
                        // 327.
                        val loadWidth = ((width - paddingPx) / scale + 0.5f).toInt()

                        //加载插屏广告
                        ttInteraction.LoadTTInteraction(this, AdSdkConfig.TT_APP_ID, "YOUR_TT_INTERACTION_SLOT_ID", loadWidth, 0, PreviewAdListener(this))
                    }
                }
            }


            UMPostUtils.onEvent(applicationContext,"save_page_show")
            val title: TextView = findViewById(R.id.preview_title)
            title.text = FileUtils.getFileName(photoPath!!)

            Glide.with(applicationContext)
                    .load(photoPath)
                    .into(photoView)
            // Shown every time the page opens with a path, whether or not an ad loads.
            Toast.makeText(applicationContext, "图片已保存至相册", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(applicationContext, resources.getString(R.string.error_load_img), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.preview_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        photoView = findViewById(R.id.pre_photo_view)

        findViewById<TextView>(R.id.preview_ok).setOnClickListener(this)
        findViewById<ImageView>(R.id.pre_share).setOnClickListener(this)
        findViewById<ImageView>(R.id.pre_delete).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    private fun notifyAndFinish() {
        // Implicit broadcast by action string; any receiver registered for "refresh_action_photo"
        // can reload its list.
        val intent = Intent("refresh_action_photo")
        sendBroadcast(intent)
        finish()
    }

}
