/*
 * Supplies the fixed splash ad ids and time-out that SplashActivity copies into its SplashBuilder.
 * It also reads the config URL from the "dotools_config" preferences before a pull and cancels a
 * stored config request. release ignores null and any object that is not a c_2.
 */
package app.ad.config

import android.content.Context
import c.f.a.d.c_2

/**
 * Ad ids of the splash SDKs, the splash config URL setting and the release of its request.
 */
object AdSdkConfig {
    const val TT_APP_ID = "YOUR_TT_APP_ID"
    const val TT_SPLASH_ID = "YOUR_TT_SPLASH_ID"
    const val TT_TIME_OUT = 3000
    const val KS_SPLASH_ID = "0"
    const val BD_APP_ID = "YOUR_BD_APP_ID"
    const val BD_SPLASH_ID = "YOUR_BD_SPLASH_ID"
    const val GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID"

    /**
     * Where the splash config is pulled from: the "splash_config_url" setting in "dotools_config",
     * empty unless set. Empty means no pull: the cached config is used.
     */
    @JvmStatic
    fun splashConfigUrl(context: Context): String {
        // getString is typed nullable, so the elvis maps a null result to the empty string.
        return context.getSharedPreferences("dotools_config", Context.MODE_PRIVATE).getString("splash_config_url", "") ?: ""
    }

    /**
     * Drops the pending config request, if any, so its answer reaches no closed splash.
     */
    @JvmStatic
    fun release(task: Any?) {
        (task as? c_2)?.cancel()
    }
}
