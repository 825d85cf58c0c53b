/*
 * Reads the int versionCode of the running package; the Suppress covers that field's deprecation.
 */
package app.common.utils

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {

    /**
     * The versionCode of this package, or 0 when the package can't be looked up.
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // The trace goes to standard error; callers only see 0.
            e.printStackTrace()
            0
        }
    }
}
