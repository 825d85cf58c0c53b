/*
 * Checks "PrivacyAgreed" in the "tools_config" preferences: when it is set, startSplash runs at
 * once. Otherwise PrivacyDialog asks, and only agreeing stores the flag and starts the splash.
 * startSplash builds a SplashView with SplashActivityHolder as callback, schedules its countdown
 * and hands the config pull to SplashPresenter. onSplashReady is how the splash leaves for
 * MainActivity.
 */
package com.bratalia.puzzle.activity

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import androidx.core.content.edit
import app.ad.config.AdSdkConfig
import app.privacy.PrivacyDialog
import app.splash.SplashBuilder
import app.splash.SplashView
import app.splash.cache.SplashJsonCache
import app.splash.cache.SplashPullCallback
import app.splash.cache2.SplashPresenter
import com.bratalia.puzzle.base.BaseActivity
import com.linawlkj.ysbappp.R

/**
 * The launcher: the privacy consent on the first run, then the splash, then the home screen.
 */
class SplashActivity : BaseActivity() {

    /**
     * What PrivacyDialog calls back: agree (also after reconsidering) or leave.
     */
    interface SplashListener : PrivacyDialog.PrivacyListener {
        fun onAgree()

        fun onDisagree()
    }

    /**
     * Null until startSplash runs; keeps the running SplashView reachable from the activity.
     */
    var splashView: SplashView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
    }

    override fun initData() {
        // This is a different preferences file from "dotools_config", where AdSdkConfig reads the
        // URL.
        val store = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
        if (store.getBoolean("PrivacyAgreed", false)) {
            startSplash()
            return
        }
        PrivacyDialog(this, getString(R.string.privacy_permissions)).setListener(object : SplashListener {
            override fun onAgree() {
                // The core-ktx edit applies asynchronously, and the flag is stored before
                // startSplash runs.
                store.edit { putBoolean("PrivacyAgreed", true) }
                startSplash()
            }

            override fun onDisagree() {
                finish()
            }
        }).showDialog()
    }

    /**
     * Builds the splash into the container, starts its countdown (first tick after one second)
     * and pulls the splash config.
     */
    private fun startSplash() {
        val builder = SplashBuilder(this, findViewById<FrameLayout>(R.id.splash_container), SplashActivityHolder(this))
        builder.defaultBackground = R.drawable.splash_bg
        builder.ttAppId = AdSdkConfig.TT_APP_ID
        builder.ttPosId = AdSdkConfig.TT_SPLASH_ID
        builder.ttTimeOut = AdSdkConfig.TT_TIME_OUT
        builder.ksNativePosID = AdSdkConfig.KS_SPLASH_ID
        builder.bdAppId = AdSdkConfig.BD_APP_ID
        builder.bdPosId = AdSdkConfig.BD_SPLASH_ID
        builder.gdtPosId = AdSdkConfig.GDT_SPLASH_ID
        val sv = SplashView(builder)
        splashView = sv
        sv.handler.postDelayed(sv.countdownTask, sv.delayMillis.toLong())
        // adLoader must be set once SplashView is built; the !! throws otherwise.
        val loader = sv.adLoader!!
        val presenter = SplashPresenter(loader)
        val url = AdSdkConfig.splashConfigUrl(this)
        if (url.isEmpty()) {
            // No request is made; the presenter is told straight away that the pull failed.
            presenter.onPullFailed("No splash config URL")
        } else {
            val request = SplashPullCallback(presenter)
            (loader.model as SplashJsonCache).task = request
            request.get(url)
        }
    }

    companion object {
        /**
         * Leaves the splash for the home screen, once.
         */
        @JvmStatic
        fun onSplashReady(activity: Activity?) {
            // A collected (null) or already finishing activity is skipped, so a second call after
            // finish does nothing.
            if (activity == null || activity.isFinishing) {
                return
            }
            activity.startActivity(Intent(activity, MainActivity::class.java).putExtra("isSplash", true))
            activity.finish()
        }
    }
}
