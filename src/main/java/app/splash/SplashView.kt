/*
 * Shows a splash screen and hands control back to the host activity when it ends. It builds the
 * splash view from a SplashBuilder, inflates its layout into the builder's container, and lets a
 * SplashAdLoader decide what fills it: either an image ad loaded with Glide into the ad image
 * view, or a splash from another SDK drawn into otherLayout and chosen by a flag string. Every
 * outcome ends in handleStatus, where success, failure, click or skip notifies the holder activity
 * and then closeSplash tears everything down. The countdown runnable and the skipped, status and
 * countdownSeconds fields are shared by the skip button, the SDK listeners and the countdown. The
 * SDK failure handlers read countdownSeconds to choose between asking the loader to retry the next
 * source and reporting a failure.
 */
package app.splash

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap

import api.download.API_DownloadMgr
import api.txSplash.Splash_API_BD
import api.txSplash.Splash_API_KS
import api.txSplash.Splash_API_TT
import api.txSplash.Splash_API_TX
import api.webview.API_WebView

import app.splash.base.SplashView as BaseSplashView
import app.splash.cache.SplashJsonCache
import app.splash.cache2.SplashAdLoader
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dotools.umlibrary.UMPostUtils
import com.ido.news.splashlibrary.R
import com.bratalia.puzzle.activity.SplashActivity
import com.bratalia.puzzle.activity.SplashActivityHolder

import java.io.File
import java.util.HashMap

/**
 * The builder must carry a non-null context, because appContext dereferences it with !! and the
 * init block reads appContext, so a null context throws during construction.
 */
class SplashView(val splashBuilder: SplashBuilder) : BaseSplashView {
    /**
     * Runs on the main-thread handler once per tick. Each run either ends the countdown by passing
     * the current status to handleStatus, or decrements the count and reschedules itself. Starting
     * from 6, the runs show 5, 4, 3, 2, 1 and 0, and the seventh run, six delays after the first,
     * sees 0 and hands over status.
     */
    val countdownTask: Runnable = object : Runnable {
        override fun run() {
            // Zero is the only stop condition. Because the decrement happens on one run and the
            // check on the next, the label shows 0 for a full delay before the splash closes.
            if (countdownSeconds == 0) {
                // 倒计时结束
                handleStatus(status)
            } else {
                countdownSeconds-- // 减少1秒
                skipButton.text = String.format("跳过 %d", countdownSeconds) // 每秒钟更新 UI
                // Rescheduling continues until something removes this runnable from handler, as
                // the SDK load and present callbacks and closeSplash do.
                handler.postDelayed(this, delayMillis.toLong()) // 延迟时间1秒
            }
        }
    }
    /**
     * Every lateinit view below is looked up from spView in init, so all of them are set before
     * any ad callback or click can touch them.
     */
    lateinit var bottomLayout: LinearLayout
    lateinit var inflater: LayoutInflater
    lateinit var spView: View
    lateinit var appIconView: ImageView
    lateinit var adImageView: ImageView
    lateinit var idoImageView: ImageView
    lateinit var appNameView: TextView
    lateinit var skipButton: TextView
    lateinit var otherLayout: FrameLayout
    /**
     * Set only by the local skip button. The SDK dismiss callbacks check it so that a dismissal
     * arriving after a skip does not also report SplashSuccess.
     */
    var skipped: Boolean = false
    val delayMillis = 1000 // 1秒
    /**
     * Seconds left on the countdown. The SDK failure handlers retry another source only while this
     * is at least 2; otherwise they report a failure and close.
     */
    var countdownSeconds = 6
    /**
     * Bound to the main looper, so countdown ticks and the delayed closes after ad clicks run on
     * the thread that owns the views.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * The outcome handed to handleStatus when the countdown reaches zero. loadImageAd sets it to
     * SplashSuccess once an image is ready.
     */
    var status = "SplashSuccess"
    /**
     * Picks and retries ad sources. It receives a reference to this view in init and is detached
     * in closeSplash.
     */
    var adLoader: SplashAdLoader? = null
    /**
     * adLoader is always null at this point, so a fresh loader is created for every view.
     */
    init {
        if (adLoader == null){
            adLoader = SplashAdLoader()
        }
        inflater = LayoutInflater.from(splashBuilder.context)


        // The layout is inflated with no parent, so its root layout attributes are not applied
        // here. The view is attached to the container only at the end of init.
        spView = inflater.inflate(R.layout.splash_layout, null)

        appIconView = spView.findViewById(R.id.bottom_appIcon)
        var packageName = appContext.packageName
        // Loads the app's own icon as a bitmap. If the package lookup fails, bitmap is null and
        // the icon view is left with no image.
        val bitmap: Bitmap? = try {
            val pm = appContext.packageManager
            val ai = pm.getApplicationInfo(
                packageName,
                0
            )
            ai.loadIcon(pm).toBitmap()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        appIconView.setImageBitmap(bitmap)

        adImageView = spView.findViewById(R.id.GGImg)
        idoImageView = spView.findViewById(R.id.idoImg)
        appNameView = spView.findViewById(R.id.bottom_appName)
        skipButton = spView.findViewById(R.id.skipText)
        bottomLayout = spView.findViewById(R.id.bottomLayout)
        otherLayout = spView.findViewById(R.id.otherLayout)
        // Bound here and again after an image ad loads. Setting a listener replaces the previous
        // one, so binding twice does not make one click count twice.
        bindSkipClick()
        // The default background shows until an ad image or an SDK view covers it.
        adImageView.setBackgroundResource(splashBuilder.defaultBackground)
        // If the label lookup fails, the name is null and the name view shows no text.
        var appName = getLabelAppName()
        appNameView.text = (appName)
        // When the logo is hidden, the app name is shown in its place. When the logo is shown, the
        // name view keeps whatever visibility the layout gives it.
        if(!splashBuilder.isShowIdoLogo){
            idoImageView.visibility =View.GONE
            appNameView.visibility = View.VISIBLE
        }else{
            idoImageView.visibility = View.VISIBLE
        }


        // Gives the loader a reference back to this view, and gives it a JSON cache model only if
        // it has none yet.
        adLoader?.let {
            it.view = this
            if (it.model == null) {
                it.model = SplashJsonCache()
            }
        }
        // The view is added last, so it enters the container only after its icon, name, background
        // and click listener are set.
        val container = splashBuilder.container
        container.addView(spView)
    }

    /**
     * This is always the application context rather than the builder's context. Glide requests and
     * analytics calls therefore use the application, not an activity.
     */
    override val appContext: Context
        get() = splashBuilder.context!!.applicationContext

    /**
     * Returns the label from this app's application info, or null if the lookup throws.
     */
    private fun getLabelAppName() : String? {
        try {
            //获得包管理器
            var packageManager = appContext.packageManager
            //获得应用程序名称
            var labelAppName = packageManager.getApplicationLabel(appContext.applicationInfo).toString()
            return labelAppName
        }catch (e:java.lang.Exception){
            e.printStackTrace()
            return null
        }
    }

    fun bindSkipClick() {
        skipButton.setOnClickListener { onSkipClick(it) }
    }

    /**
     * Marks the skip before closing, so any SDK dismiss callback that arrives during the close
     * does not also report success.
     */
    private fun onSkipClick(view: View) {
        skipped = true // 标记跳过按钮已被点击
        UMPostUtils.onEvent(appContext,"flash_skip")
        handleStatus("SplashSkip")
    }

    /**
     * Logs the click and closes the splash through handleStatus, and only then starts the
     * download. The request is therefore made after closeSplash has run. If the download manager
     * singleton is absent, the link is opened as a URL instead.
     */
    private fun onDownloadClick(
        splashIndex: Int,
        adIdPrefix: String,
        downloadLink: String,
        appName: String,
        iconUrl: String,
        packageName: String
    ) {
        val map = HashMap<String, String>()
        // The event map is keyed by the splash index as text, with the ad id prefix as its value.
        map[splashIndex.toString()] = adIdPrefix
        UMPostUtils.onEventMap(appContext,"flash_click" , map)
        handleStatus("SplashClick")
        if (API_DownloadMgr.getInstance() != null) {
            // Builds the path from the external storage root, a separator and IBOX/download/, and
            // creates the directories if they are missing.
            var downloadDir = StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append(File.separator).append("IBOX/download/").toString();
            val file =  File(downloadDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // File(packageName).name keeps only the last path segment, and the time in whole
            // seconds separates downloads started in different seconds. For example, a/b at 1234
            // seconds gives a path ending in b_1234.apk.
            var apkPath = downloadDir + File(packageName).name + "_" + System.currentTimeMillis() / 1000 + ".apk"
            API_DownloadMgr.getInstance().addNewDownload(downloadLink, appName,
                apkPath,
                packageName, iconUrl,
                true,  null,
                API_DownloadMgr.DL_TYPE.Flash, appContext);
        }else{
            AppUtils.openUrl(appContext, downloadLink);
        }



    }

    /**
     * Follows the same order as the download path: log, close, then open the URL. It uses the
     * in-app web view when that singleton exists and AppUtils otherwise.
     */
    private fun onWebClick(splashIndex: Int, adIdPrefix: String, url: String) {
        val map = HashMap<String, String>()
        map[splashIndex.toString()] = adIdPrefix
        UMPostUtils.onEventMap(appContext,"flash_click" , map)
        handleStatus("SplashClick")
        if(API_WebView.getInstance() != null) {
            API_WebView.getInstance().startWebViewActivity(
                appContext,
                url
            )
        }else{
            AppUtils.openUrl(appContext,url)

        }

    }

    /**
     * Shared failure exit. It logs the message, posts flash_failed with the message under error,
     * and closes the splash as SplashFail.
     */
    override fun reportError(msg: String) {
        Log.e(TAG, msg)
        var map = HashMap<String, String>()
        map["error"] = msg
        UMPostUtils.onEventMap(appContext,"flash_failed" , map)
        handleStatus("SplashFail")
    }


    /**
     * Dispatches on the flag string to one SDK. A missing SDK singleton, or an empty position id
     * where one is checked, asks the loader to retry the next source. A flag that matches no
     * branch does nothing.
     */
    override fun loadSdkSplash(flag: String) {
        if (flag == "TOUTIAO") {
            var tt = Splash_API_TT.getInstance()
            if (tt != null) {
                // isNullOrEmpty treats both a null id and an empty id as missing.
                if (splashBuilder.ttPosId.isNullOrEmpty()) {
                    Log.e(TAG, "No JRTT PosID")
                    adLoader?.retryNext()
                } else {
                    tt.LoadSplash(
                        appContext,
                        splashBuilder.ttAppId,
                        splashBuilder.ttPosId,
                        otherLayout,
                        splashBuilder.ttTimeOut,
                        object : Splash_API_TT.SplashListener {
                            // A click flag for this listener alone. A later time-over does not
                            // report success after a click, because the click's delayed close
                            // covers that case.
                            private var clicked = false

                            override fun onLoaded() {
                                UMPostUtils.onEvent(appContext,"jrtt_pullsucceed")
                                // Hides the local skip button and removes the countdown, so from
                                // here on only this listener's callbacks end the splash.
                                skipButton.visibility = View.GONE
                                handler.removeCallbacks(countdownTask)
                                hideBottomLayout()
                            }

                            override fun onError(
                                code: Int,
                                message: String?
                            ) {
                                Log.e(TAG, "JRTTError:$code $message")
                                var map = HashMap<String, String>()
                                map["error"] = "$code:$message"
                                UMPostUtils.onEventMap(appContext,"jrtt_pullfaild" , map)
                                // Retries only with 2 or more seconds left. For example, at 3 the
                                // loader tries the next source; at 1 the splash fails and closes.
                                if (countdownSeconds >= 2) {
                                    adLoader?.retryNext()
                                } else {
                                    reportError("JRTTFail Time is less than 2 seconds")
                                }
                            }

                            // A timeout goes straight to failure without retrying another source.
                            override fun onTimeout() {
                                UMPostUtils.onEvent(appContext,"jrtt_timeout")
                                reportError("jrtt_timeout")
                            }

                            override fun onClicked() {
                                UMPostUtils.onEvent(appContext,"jrtt_click")
                                clicked = true
                                // The close waits 500 ms after the click event. clicked is set
                                // first, so a time-over in that window does not report success.
                                handler.postDelayed({
                                    handleStatus(
                                        "SplashClick"
                                    )
                                }, 500)
                            }

                            override fun onTimeOver() {
                                // Reports success only when this listener saw no click and the
                                // local skip button was not pressed.
                                if (!clicked && !skipped) {
                                    handleStatus("SplashSuccess")
                                }
                            }

                            override fun onSkip() {
                                UMPostUtils.onEvent(appContext,"jrtt_skip")
                                handleStatus("SplashSkip")
                            }

                            override fun onShow() {
                                handleStatus("SplashShow")
                                UMPostUtils.onEvent(appContext,"jrtt_show")
                            }
                        })
                }
            } else {
                Log.e(TAG, "No JRTT SDK")
                adLoader?.retryNext()
            }
        } else if (flag == "KS") {
            var ks = Splash_API_KS.getInstance()
            if (ks != null) {
                ks.loadSplashKS(
                    otherLayout,
                    splashBuilder.ksNativePosID.toLong(),
                    object : Splash_API_KS.SplashListener {
                        private var clicked = false
                        // Unlike the first branch, this one keeps the countdown running on load
                        // and stops it only in onPresent.
                        override fun onLoaded() {
                            skipButton.visibility = View.GONE
                            UMPostUtils.onEvent(appContext,"ks_pullsucceed")
                        }


                        override fun onFailed(code: Int, msg: String) {
                            Log.e(TAG, "KSError:$code $msg")
                            var map = HashMap<String, String>()
                            map["error"] = "$code:$msg"
                            UMPostUtils.onEventMap(appContext,"ks_pullfailed" , map)
                            if (countdownSeconds >= 2) {
                                adLoader?.retryNext()
                            } else {
                                reportError("KSFail Time is less than 2 seconds")
                            }
                        }

                        override fun onClick() {
                            clicked = true
                            UMPostUtils.onEvent(appContext,"ks_click")
                            handler.postDelayed({
                                Log.e(TAG, "onClick")
                                handleStatus("SplashClick")
                            }, 500)
                        }

                        override fun onDownloadTipsDismiss() {
                            UMPostUtils.onEvent(appContext,"ks_download_tip_dismiss")
                            // Like the other dismiss callbacks, this one reports success only
                            // without a click, whose own close is already scheduled.
                            if (!clicked && !skipped) {
                                handleStatus("SplashSuccess")
                            }
                        }

                        override fun onDownloadTipsShow() {
                            UMPostUtils.onEvent(appContext,"ks_download_tip_show")
                        }

                        override fun onDownloadTipsCancel() {
                            UMPostUtils.onEvent(appContext,"ks_download_tip_cancel")
                        }

                        override fun onDismissed() {
                            if (!clicked && !skipped) {
                                handleStatus("SplashSuccess")
                            }
                        }

                        // Once the ad shows, the countdown stops and the bottom bar is hidden if
                        // the builder asks for that.
                        override fun onPresent() {
                            handleStatus("SplashShow")
                            UMPostUtils.onEvent(appContext,"ks_show")
                            handler.removeCallbacks(countdownTask)
                            hideBottomLayout()
                        }

                        override fun onSkipped() {
                            handleStatus("SplashSkip")
                        }
                    })
            } else {
                // With no SDK singleton, the loader moves on to the next source without logging.
                adLoader?.retryNext()
            }
        } else if (flag == "BAIDU") {
            var baidu = Splash_API_BD.getInstance()
            if (baidu != null) {
                baidu.LoadSplash(
                    otherLayout,
                    splashBuilder.bdAppId,
                    splashBuilder.bdPosId,
                    object : Splash_API_BD.SplashListener {
                        private var clicked = false
                        override fun onDismissed() {
                            if (!clicked && !skipped) {
                                handleStatus("SplashSuccess")
                            }
                        }

                        override fun onPresent() {
                            handleStatus("SplashShow")
                            UMPostUtils.onEvent(appContext,"bd_pullsucceed")
                            handler.removeCallbacks(countdownTask)
                            hideBottomLayout()
                        }

                        // Closing the landing page takes no action. Ending the splash is left to
                        // onDismissed or to the click's delayed close.
                        override fun onLpClosed() {}
                        override fun onFailed(message: String?) {
                            var map = HashMap<String, String>()
                            // A null message is written into the event as the text null.
                            map["error"] = "$message"
                            UMPostUtils.onEventMap(appContext,"bd_pullfailed" , map)
                            if (countdownSeconds >= 2) {
                                adLoader?.retryNext()
                            } else {
                                reportError("BDFail Time is less than 2 seconds")
                            }
                        }

                        override fun onClick() {
                            clicked = true
                            UMPostUtils.onEvent(appContext,"bd_click")
                            handler.postDelayed({
                                Log.e(TAG, "onClick")
                                handleStatus(
                                    "SplashClick"
                                )
                            }, 500)
                        }
                    })
            } else {
                adLoader?.retryNext()
            }
        } else if (flag == "GDT" || flag == "FIRST_GDT"
        ) {
            // Both the GDT and FIRST_GDT flags take this same path.
            var tx = Splash_API_TX.getInstance()
            if (tx != null) {
                if (splashBuilder.gdtPosId.isNullOrEmpty()) {
                    Log.e(TAG, "No GDT PosID")
                    adLoader?.retryNext()
                } else {
                    tx.SplashTx(
                        otherLayout,
                        splashBuilder.gdtPosId,
                        object : Splash_API_TX.SplashListener {
                            private var clicked = false
                            override fun onLoaded() {
                                UMPostUtils.onEvent(appContext,"gdt_pullsucceed")
                            }


                            override fun onFailed(code: String, msg: String) {
                                Log.e(TAG, "GDTFail:$code:$msg")
                                var map = HashMap<String, String>()
                                map["error"] = "$code:$msg"
                                UMPostUtils.onEventMap(appContext,"gdt_pullfailed" , map)
                                if (countdownSeconds >= 2) {
                                    adLoader?.retryNext()
                                } else {
                                    reportError("GdtFail Time is less than 2 seconds")
                                }
                            }

                            override fun onClick() {
                                clicked = true
                                UMPostUtils.onEvent(appContext,"gdt_click")
                                handler.postDelayed({
                                    Log.e(TAG, "onClick")
                                    handleStatus("SplashClick")
                                }, 500)
                            }

                            override fun onDismissed() {
                                // This SDK's show event is logged on dismissal, not in onPresent.
                                UMPostUtils.onEvent(appContext,"gdt_show")
                                if (!clicked && !skipped) {
                                    handleStatus("SplashSuccess")
                                }
                            }

                            override fun onPresent() {
                                handleStatus("SplashShow")
                                handler.removeCallbacks(countdownTask)
                                hideBottomLayout()
                            }
                        })
                }
            } else {
                Log.e(TAG, "No GDT SDK")
                adLoader?.retryNext()
            }
        }
    }

    /**
     * Does nothing without a callback. Only the four terminal events close the splash; SplashShow
     * and any unknown name leave it open. The callback must be a SplashActivityHolder, or the cast
     * throws.
     */
    fun handleStatus(eventName: String) {
        if (splashBuilder.callback != null) {
            when (eventName) {
                "SplashShow" -> {
                    splashBuilder.callback as SplashActivityHolder?
                }

                "SplashSuccess", "SplashFail", "SplashClick", "SplashSkip" -> {
                    (splashBuilder.callback as SplashActivityHolder?)?.let {
                        // The holder's activity is told the splash is ready before the teardown
                        // runs.
                        SplashActivity.onSplashReady(it.activity)
                    }
                    closeSplash()
                }
            }
        }
    }


    /**
     * Stops the countdown, clears the SDK views, detaches the loader and destroys the builder, in
     * that order. An exception in any step skips the steps after it. It is caught and reported
     * rather than passed on to the caller.
     */
    public fun closeSplash(){
        try {
            handler.removeCallbacks(countdownTask)
            otherLayout.removeAllViews()
            adLoader?.detach()
            splashBuilder.destroy()
        }catch (e:java.lang.Exception){
            e.printStackTrace()
            // Only the top stack frame is reported, for example File=X.kt-Line=12-Method=destroy.
            val stackTraceElement = e.stackTrace[0]
            var map = HashMap<String, String>()
            map["detachError"] =
                "File=" + stackTraceElement.fileName + "-Line=" + stackTraceElement.lineNumber + "-Method=" + stackTraceElement.methodName
            UMPostUtils.onEventMap(appContext,"flash_failed", map)
        }

    }

    /**
     * Each bind replaces the ad image's click listener, so the last bind wins.
     */
    override fun bindDownloadClick(fileUrl: String, titleName: String, packageName: String, iconUrl: String, splashIndex: Int, adIdPrefix: String){
        adImageView.setOnClickListener{
            onDownloadClick(
                splashIndex, adIdPrefix, fileUrl, titleName, iconUrl,
                packageName
            )
        }
    }

    override fun bindWebClick(url: String ,splashIndex: Int , adIdPrefix: String){
        adImageView.setOnClickListener{
            onWebClick(
                splashIndex, adIdPrefix, url
            )
        }
    }

    /**
     * 加载图片广告
     */
    override fun loadImageAd(url: String, adIdPrefix: String) {
        // The request uses the application context, so it is not tied to any activity's lifecycle.
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(appContext)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // When the image is ready, the skip button appears, the logo is hidden, and
                    // the show event carries the ad id.
                    skipButton.visibility = View.VISIBLE
                    idoImageView.visibility = View.GONE
                    bindSkipClick()

                    hideBottomLayout()


                    val map = HashMap<String, String>()
                    map["AdId"] = adIdPrefix
                    UMPostUtils.onEventMap(appContext,"flash_show", map)
                    try {
                        // A drawable that is not a bitmap is treated as a GIF and limited to one
                        // loop. Any other type fails the cast, and the exception is caught and
                        // printed.
                        if (resource !is BitmapDrawable) {
                            (resource as GifDrawable?)?.setLoopCount(1)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    status = "SplashSuccess"
                    // Returning false lets Glide go on to set the drawable on adImageView itself.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.e(TAG, appContext.getString(R.string.loadimgerror))
                    reportError("flash_ziying_failed")
                    // Returning false leaves Glide's normal failure handling on the target in
                    // place, after the splash has already been closed as a failure.
                    return false
                }
            })
        requestBuilder.into(adImageView)

    }

    /**
     * Only ever hides the bar, and only when the builder requests it. Nothing here makes the bar
     * visible again.
     */
    private fun hideBottomLayout(){
        if (splashBuilder.isHideBottom) bottomLayout.visibility = View.GONE
    }

    companion object {
        /**
         * Tag used for every log call in this class.
         */
        const val TAG = "DOSPLASH"
    }

}
