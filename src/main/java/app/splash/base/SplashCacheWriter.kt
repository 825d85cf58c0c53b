/*
 * Base for storing a splash response string; save reports success as a Boolean.
 */
package app.splash.base

import android.content.Context

abstract class SplashCacheWriter {


    abstract fun save(context: Context, info: String): Boolean


}
