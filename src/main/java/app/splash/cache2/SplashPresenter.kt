/*
 * Handles a splash config pull for a SplashAdLoader, which holds the view, the model and the
 * parsed response. A successful pull is logged, parsed with Gson and dispatched on status code.
 * Code 200 saves the raw JSON and hands the response to the loader. Other codes, failed pulls,
 * empty bodies and parse errors end in loader.loadCache. The one exception is 4022044 when the
 * version is supported, which only reports an error to the view.
 */
package app.splash.cache2

import android.util.Log

import app.splash.callback.SplashCallback
import app.splash.SplashView

import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.ido.news.splashlibrary.bean.BeanResponse

import java.util.HashMap

class SplashPresenter(private val loader: SplashAdLoader) : SplashCallback {

    override fun onPullSucceeded(responseJson: String) {
        loader.view?.let {
            if (responseJson != "") {
                try {
                    UMPostUtils.onEvent(it.appContext, "flash_pullsucceed")
                    val gson = Gson()
                    loader.cachedResponse = gson.fromJson(responseJson, BeanResponse::class.java)
                    // Computed right after parsing, though only the 4022044 branch reads it.
                    val versionSupported = SplashAdLoader.isVersionSupported(loader)

                    // A body of JSON null parses to null, so the !! here throws and the catch
                    // below falls back to the cache.
                    when (loader.cachedResponse!!.statusCode) {

                        200 -> {
                            // Saving comes before handleResponse, so the stored copy is written
                            // even if handling then throws.
                            loader.model!!.save(it.appContext, responseJson)
                            loader.handleResponse(loader.cachedResponse!!)
                        }

                        4022044 -> {
                            // When the version is supported, the view reports an error and no
                            // config is loaded at all. Otherwise the response is cleared and the
                            // cache is read instead.
                            if (versionSupported) {
                                //不显示广告
                                it.reportError("AD SWITCH OFF")
                            } else {
                                //拉取缓存
                                loader.cachedResponse = null
                                loader.loadCache()
                            }
                        }

                        else -> {
                            val map = HashMap<String, String>()
                            // For statusCode 500 with errorMsg "x", the event carries "Response:
                            // code:500 msg:x".
                            map["error"] = "Response: code:${loader.cachedResponse!!.statusCode} msg:${loader.cachedResponse!!.errorMsg}"
                            UMPostUtils.onEventMap(it.appContext, "flash_pullfailed", map)
                            // The failed response is dropped so that the cached config is read.
                            loader.cachedResponse = null
                            loader.loadCache()
                        }
                    }
                } catch (e: Exception) {
                    //有可能JSON解析失败
                    val map = HashMap<String, String>()
                    // Reached on parse errors and on anything thrown by save or handleResponse.
                    // Unlike the branches above, this path does not clear cachedResponse before
                    // loadCache, so a response parsed before the throw stays set.
                    map["error"] = e.message.toString()
                    UMPostUtils.onEventMap(it.appContext, "flash_pullfailed", map)
                    Log.e(SplashView.TAG, "JSONException:${e.message}")

                    loader.loadCache()
                }

            } else {
                // An empty body is logged as a failed pull and falls back to the cache.
                val map = HashMap<String, String>()
                map["error"] = " ResponseJson is NULL"
                UMPostUtils.onEventMap(it.appContext, "flash_pullfailed", map)
                Log.e(SplashView.TAG, "ResponseJson is NULL")
                loader.loadCache()
            }
        } ?: run {
            //对{}验空处理
            loader.view?.reportError("onSuccess View  Is NULL")
        }
    }


    /**
     * Every failure message, including those built by SplashPullCallback, is logged as
     * flash_pullfailed and followed by a cache read.
     */
    override fun onPullFailed(errMsg: String) {
        loader.view?.let {
            val map = HashMap<String, String>()
            map["error"] = errMsg
            UMPostUtils.onEventMap(it.appContext, "flash_pullfailed", map)
            Log.e(SplashView.TAG, errMsg)
            loader.loadCache()
        } ?: run {
            loader.view?.reportError("onFail View  Is NULL")
        }

    }


}
