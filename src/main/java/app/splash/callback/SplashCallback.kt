/*
 * Success hands over the raw JSON text; failure hands over only a message.
 */
package app.splash.callback

/**
 * Receives the result of the splash config pull.
 */
interface SplashCallback {
    fun onPullSucceeded(responseJson: String)

    fun onPullFailed(errMsg: String)
}
