/*
 * Chooses and shows one splash ad from a BeanResponse, which comes either fresh through
 * handleResponse or from a local SQLite JSON cache through loadCache. showSplash rotates through
 * the response's data entries using a counter kept in shared preferences. It then either asks the
 * view to load a third-party SDK splash by type name, or binds a self-served image ad through
 * showOldSelfAd or showSelfAd. retryNext advances sdkIndex and shows the cached response again, so
 * repeated failures walk the SDK fallback order. view and model must be set before these calls,
 * and model must be a SplashJsonCache.
 */
package app.splash.cache2

import android.content.Context
import app.ad.config.AdSdkConfig
import app.common.utils.ChannelUtils
import app.splash.base.SplashCacheWriter
import app.splash.base.SplashState
import app.splash.base.SplashView
import app.splash.cache.SplashJsonCache
import splash.cache.JsonCacheHelper
import splash.cache.SpUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.ido.news.splashlibrary.bean.BeanResponse

class SplashAdLoader : SplashState() {

    @JvmField
    var view: SplashView? = null
    @JvmField
    var model: SplashCacheWriter? = null

    @JvmField
    var sdkIndex = 0

    @JvmField
    var cachedResponse: BeanResponse? = null

    /**
     * An exception thrown while showing the splash is passed to the view as its message, or as its
     * toString when the message is null.
     */
    fun handleResponse(resp: BeanResponse) {
        try {
            showSplash(resp, false)
        } catch (e: Exception) {
            e.printStackTrace()
            view!!.reportError(e.message ?: e.toString())
        }
    }

    fun loadCache() {
        // The database is read only while nothing is cached yet and both view and model are set;
        // in every case the method then continues with cachedResponse.
        if (cachedResponse == null && view != null && model != null) {
            val context = view!!.appContext
            // Read the last cached splash JSON from the local database
            val cache = model as SplashJsonCache
            if (cache.dbHelper == null) {
                cache.dbHelper = JsonCacheHelper.getInstance(context, JsonCacheHelper.dbName(), null, JsonCacheHelper.dbVersion())
            }
            var resp: BeanResponse? = null
            try {
                val gson = Gson()
                val helper = cache.dbHelper!!
                // Only the first row's JSON column is used, and use closes the cursor. An empty
                // table gives null, which ends in "NoCache".
                val json: String? = helper.readableDatabase.query("JSON_CACHE", null, null, null, null, null, null).use { cursor ->
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        cursor.getString(cursor.getColumnIndex("JSON"))
                    } else {
                        null
                    }
                }
                if (json != null) {
                    resp = gson.fromJson(json, BeanResponse::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cachedResponse = resp
        }
        val resp = cachedResponse
        if (resp != null) {
            showSplash(resp, true)
        } else {
            view!!.reportError("NoCache")
        }
    }

    override fun retryNext() {
        // Each retry moves to the next fallback step and shows the cached response again, not a
        // newly fetched one.
        sdkIndex++
        loadCache()
    }


    fun showSplash(resp: BeanResponse, fromCache: Boolean) {
        val size = resp.data.size
        if (size > 0) {
            val context = view!!.appContext

            val pref = context.getSharedPreferences("dotools_config", Context.MODE_PRIVATE)
            var splashIndex = pref.getInt("splashlunboIndex", 0)
            // Wraps the stored rotation index: with 3 entries and a stored value of 5, entry 0 is
            // shown.
            if (splashIndex > size -1) {
                splashIndex = 0
            }
            if (resp.data[splashIndex].isAdIsOpen) {
                // The next index is saved before the ad is shown, so the following launch moves on
                // even if this one fails. With 3 entries, index 2 saves 3, which wraps to 0 next
                // time.
                SpUtils.saveEditor(pref.edit().putInt("splashlunboIndex", splashIndex + 1))
                val index = sdkIndex
                try {
                    when (resp.data[splashIndex].adSupportType) {
                        "FIRST_GDT",
                        "TOUTIAO",
                        "KS",
                        "GDT",
                        "BAIDU" -> {
                            if (fromCache) {
                                UMPostUtils.onEvent(view!!.appContext, "flash_cache_sdk")
                            } else {
                                UMPostUtils.onEvent(view!!.appContext, "flash_pullsucceedsdk")
                            }
                            val adSupportType = resp.data[splashIndex].adSupportType
                            // For these single-SDK types, sdkIndex is compared with the number of
                            // data entries. With 2 entries, the first two attempts load the SDK
                            // and the third shows the old self ad.
                            if (index > size - 1) {
                                showOldSelfAd(resp, splashIndex)
                            } else {
                                view!!.loadSdkSplash(adSupportType)
                            }
                        }
                        "THREE_PARTY_SEQUENCE" -> {
                            val map = resp.data[splashIndex].extendDataMap
                            if (map == null || !map.containsKey("sequence")) {
                                //走自己的
                                showSelfAd(resp, splashIndex)
                            } else {
                                // sequence lists SDK type names in fallback order. sdkIndex 0
                                // loads the first name, and each retryNext moves one name further.
                                // Once the list is used up, the self ad stored under "self" is
                                // shown.
                                val sequence = map["sequence"] as ArrayList<String>
                                if (index < sequence.size) {
                                    if (fromCache) {
                                        UMPostUtils.onEvent(view!!.appContext, "flash_cache_sdk")
                                    } else {
                                        UMPostUtils.onEvent(view!!.appContext, "flash_pullsucceedsdk")
                                    }
                                    val adSupportType = sequence[index]
                                    view!!.loadSdkSplash(adSupportType)
                                } else {
                                    showSelfAd(resp, splashIndex)
                                }
                            }
                        }
                        else -> {
                            showOldSelfAd(resp, splashIndex)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    view!!.reportError(e.message ?: e.toString())
                }

            } else {
                // A switched-off entry is reported without advancing the rotation counter, so the
                // same entry is picked again next time.
                view!!.reportError("AD Switch Close")
            }
        } else {
            view!!.reportError("Data Size IS 0")
        }

    }

    /**
     * Builds the ad from oldSelfDataMap. An mtType of "OPEN" binds a web click; any other value
     * binds a download click, which also needs name, package and icon. adVid must have at least
     * six characters for the prefix. A missing key throws, and showSplash catches it and reports
     * it to the view.
     */
    fun showOldSelfAd(resp: BeanResponse, splashIndex: Int) {
        val oldSelfDataMap = resp.data[splashIndex].oldSelfDataMap
        val adId = resp.data[splashIndex].adVid
        val adIdPrefix = adId!!.substring(0, 6)
        val imageUrl = oldSelfDataMap["mtImage"]!!
        val clickUrl = oldSelfDataMap["mtUrl"]!!
        val pkgName = oldSelfDataMap["mtPackageName"]
        if (oldSelfDataMap["mtType"] == "OPEN") {
            //直接跳转
            view!!.bindWebClick(clickUrl, splashIndex, adIdPrefix)
        } else {
            view!!.bindDownloadClick(clickUrl, oldSelfDataMap["mtName"]!!, pkgName!!, oldSelfDataMap["mtIcon"]!!, splashIndex, adIdPrefix)
        }
        view!!.loadImageAd(imageUrl, adIdPrefix)
    }

    /**
     * Works like showOldSelfAd but reads from the "self" map inside extendDataMap. It also logs
     * flash_ziying_show before the image loads.
     */
    fun showSelfAd(resp: BeanResponse, splashIndex: Int) {
        val map = resp.data[splashIndex].extendDataMap
        val selfMap = map["self"] as Map<String, String>
        val id = resp.data[splashIndex].adVid
        val adIdPrefix = id!!.substring(0, 6)
        val imageUrl = selfMap["mtImage"]
        val clickUrl = selfMap["mtUrl"]
        val pkgName = selfMap["mtPackageName"]
        if (selfMap["mtType"] == "OPEN") {
            //直接跳转
            view!!.bindWebClick(clickUrl!!, splashIndex, adIdPrefix)
        } else {
            view!!.bindDownloadClick(clickUrl!!, selfMap["mtName"]!!, pkgName!!, selfMap["mtIcon"]!!, splashIndex, adIdPrefix)
        }
        UMPostUtils.onEvent(view!!.appContext, "flash_ziying_show")
        view!!.loadImageAd(imageUrl!!, adIdPrefix)
    }

    /**
     * Releases the cache task, closes the database if it is open and clears model, so a later
     * loadCache skips the database and relies on cachedResponse. Any failure is logged as one
     * "flash_failed" event that holds the file, line and method of the top stack frame.
     */
    override fun detach() {
        try {
            val cacheWriter = model
            if (cacheWriter != null) {
                val cache = cacheWriter as SplashJsonCache
                AdSdkConfig.release(cache.task)
                val helper = cache.dbHelper
                if (helper != null && helper.readableDatabase != null && helper.readableDatabase.isOpen) {
                    helper.readableDatabase.close()
                }
                model = null
            }
            sdkIndex = 0
        } catch (e: Exception) {
            e.printStackTrace()
            val firstStack = e.stackTrace[0]
            val map = HashMap<String, String>()
            map["detachError"] = StringBuilder().apply {
                append("File=")
                append(firstStack.fileName)
                append("-Line=")
                append(firstStack.lineNumber)
                append("-Method=")
                append(firstStack.methodName)
            }.toString()
            UMPostUtils.onEventMap(view!!.appContext, "flash_failed", map)
        }
    }

    companion object {
        @JvmStatic
        fun isVersionSupported(splashAdLoader: SplashAdLoader): Boolean {
            val context = splashAdLoader.view!!.appContext
            val sp = context.getSharedPreferences("dotools_config", Context.MODE_PRIVATE)
            val version = sp.getInt("sp_version_flag", -1)
            if (version == -1) {
                SpUtils.saveEditor(sp.edit().putInt("sp_version_flag", ChannelUtils.getVersionCode(context)))
            } else {
                if (version < ChannelUtils.getVersionCode(context)) {
                    return false
                }
            }
            return true
        }
    }
}
