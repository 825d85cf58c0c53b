package com.bratalia.puzzle.activity

import android.app.Activity
import app.splash.callback.ResultCallback
import java.lang.ref.WeakReference

/**
 * The splash view's callback: the activity to leave once the splash ends, held weakly so a late
 * ad callback does not keep it alive.
 */
class SplashActivityHolder(activity: Activity) : ResultCallback {
    private val ref = WeakReference(activity)

    val activity: Activity?
        get() = ref.get()
}
