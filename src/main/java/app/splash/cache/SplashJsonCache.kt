/*
 * Saves splash JSON through a JsonCacheHelper that is created on the first save and reused after
 * that. Any exception is printed and turned into false, so callers only see the Boolean.
 */
package app.splash.cache

import android.content.Context

import app.splash.base.SplashCacheWriter
import splash.cache.JsonCacheHelper

class SplashJsonCache : SplashCacheWriter() {

    /**
     * Null until the first save, then built from the helper's dbName and dbVersion.
     */
    var dbHelper: JsonCacheHelper? = null
    // The pending config request, released by AdSdkConfig.release when the loader detaches.
    var task: Any? = null
    private val logTag = "SplashResponse"

    override fun save(context: Context, info: String): Boolean {
        return try {
            if (dbHelper == null) {
                dbHelper = JsonCacheHelper.getInstance(context, JsonCacheHelper.dbName(), null, JsonCacheHelper.dbVersion())
            }
            dbHelper!!.saveJson(info)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

}
