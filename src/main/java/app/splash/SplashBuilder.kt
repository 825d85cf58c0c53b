/*
 * A mutable settings holder: SplashActivity fills its fields after construction and hands it to
 * SplashView. destroy is its only behaviour.
 */
package app.splash

import android.content.Context
import android.view.ViewGroup
import app.ad.config.AdSdkConfig
import app.splash.callback.ResultCallback

/**
 * What a SplashView is built from: where it goes, who hears its end, its look and the ad ids of
 * each splash SDK.
 */
class SplashBuilder(
    var context: Context?,
    val container: ViewGroup,
    var callback: ResultCallback?
) {
    var defaultBackground = 0
    var isShowIdoLogo = false
    var isHideBottom = false
    var ttAppId = ""
    var ttPosId: String? = null
    /**
     * Starts from AdSdkConfig.TT_TIME_OUT, so a builder that never sets it still carries that
     * value.
     */
    var ttTimeOut = AdSdkConfig.TT_TIME_OUT
    var ksNativePosID = "0"
    var bdAppId = ""
    var bdPosId = ""
    var gdtPosId: String? = null

    /**
     * Drops the callback, so an SDK callback that comes after the close ends nothing twice. The
     * context stays: late callbacks still log events through it.
     */
    fun destroy() {
        callback = null
    }
}
