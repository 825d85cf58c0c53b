/*
 * Turns a pull result into a SplashCallback call: a non-null response.a goes to onPullSucceeded,
 * while errors and a null response.a go to onPullFailed with a message.
 */
package app.splash.cache

import app.splash.callback.SplashCallback

import c.f.a.d.c_2
import c.f.a.j.e_2

class SplashPullCallback(private val callback: SplashCallback) : c_2() {

    override fun onError(response: e_2<String>?) {
        super.onError(response)
        val errorMessage = "FaildException:code=" + response!!.b
        callback.onPullFailed(errorMessage)
    }

    override fun onSuccess(response: e_2<String>?) {
        if (response?.a != null) {
            callback.onPullSucceeded(response.a)
        } else {
            callback.onPullFailed("FaildException: response.body() is Null")
        }
    }
}
