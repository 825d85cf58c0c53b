package app.splash.cache2

import android.util.Log

import app.splash.callback.SplashCallback
import app.splash.view.SplashAdView

import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.ido.news.splashlibrary.bean.BeanResponse

import java.util.HashMap

/**
 * Status 200 is saved and shown. Every other outcome except the supported-version case of 4022044
 * falls back to loadCache.
 */
class SplashPresenter(private val view: SplashAdLoader) : SplashCallback {

    override fun onPullSucceeded(responseJson: String) {
        view.view?.let {
            // An empty string skips parsing and goes straight to the cache.
            if (responseJson != "") {
                // The try covers saving and handleResponse as well as parsing, so their exceptions
                // also fall back to the cache.
                try {
                    UMPostUtils.onEvent((it as SplashAdView).appContext, "flash_pullsucceed")
                    val gson = Gson()
                    // cachedResponse is set before the status check because handleResponse and the
                    // error map read it.
                    view.cachedResponse = gson.fromJson(responseJson, BeanResponse::class.java)
                    val versionSupported = SplashAdLoader.isVersionSupported(view)

                    when (view.cachedResponse!!.statusCode) {

                        200 -> {
                            // Only a 200 response is written to the cache, and it is written
                            // before it is handled.
                            view.model!!.save((it as SplashAdView).appContext, responseJson)
                            view.handleResponse(view.cachedResponse!!)
                        }

                        // For a supported version, this status reports an error and loads nothing.
                        // Otherwise cachedResponse is cleared before loading the cache.
                        4022044 -> {
                            if (versionSupported) {
                                //不显示广告
                                (it as SplashAdView).reportError("AD SWITCH OFF")
                            } else {
                                //拉取缓存
                                view.cachedResponse = null
                                view.loadCache()
                            }
                        }

                        else -> {
                            val map = HashMap<String, String>()
                            map["error"] = "Response: code:${view.cachedResponse!!.statusCode} msg:${view.cachedResponse!!.errorMsg}"
                            UMPostUtils.onEventMap((it as SplashAdView).appContext, "flash_pullfailed", map)
                            // The failed response is dropped so that the cached config is read.
                            view.cachedResponse = null
                            view.loadCache()
                        }
                    }
                } catch (e: Exception) {
                    //有可能JSON解析失败
                    val map = HashMap<String, String>()
                    // A null message is recorded as the text "null", because toString() is called
                    // on a nullable value.
                    map["error"] = e.message.toString()
                    UMPostUtils.onEventMap((it as SplashAdView).appContext, "flash_pullfailed", map)
                    Log.e("DOSPLASH", "JSONException:${e.message}")

                    view.loadCache()
                }

            } else {
                val map = HashMap<String, String>()
                map["error"] = " ResponseJson is NULL"
                UMPostUtils.onEventMap((it as SplashAdView).appContext, "flash_pullfailed", map)
                Log.e("DOSPLASH", "ResponseJson is NULL")
                view.loadCache()
            }
        } ?: run {
            //对{}验空处理
            (view.view as SplashAdView?)?.reportError("onSuccess View  Is NULL")
        }
    }


    /**
     * Every pull failure is sent to analytics and logged, then falls back to the cached response.
     */
    override fun onPullFailed(errMsg: String) {
        view.view?.let {
            val map = HashMap<String, String>()
            map["error"] = errMsg
            UMPostUtils.onEventMap((it as SplashAdView).appContext, "flash_pullfailed", map)
            Log.e("DOSPLASH", errMsg)
            view.loadCache()
        } ?: run {
            (view.view as SplashAdView?)?.reportError("onFail View  Is NULL")
        }

    }


}
