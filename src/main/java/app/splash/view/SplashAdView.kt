/*
 * appContext is read-only; reportError takes just a message and no code.
 */
package app.splash.view

import android.content.Context

/**
 * What SplashPresenter needs from the splash view: a context for analytics and a way to end the
 * splash with an error.
 */
interface SplashAdView {
    val appContext: Context

    fun reportError(msg: String)
}
