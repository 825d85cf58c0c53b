/*
 * One eagerly made instance per process, reached through get; record bumps the count and logs the
 * new value, so the first logged number is 1.
 */
package app.permission.stats

import android.util.Log

/**
 * Counts the storage-permission requests made from the hint popup in this process.
 */
class PermissionStats private constructor() {

    private var count = 0

    fun record() {
        count++
        Log.d("PermissionStats", "storage permission request #$count")
    }

    companion object {
        private val instance = PermissionStats()

        @JvmStatic
        fun get(): PermissionStats = instance
    }
}
