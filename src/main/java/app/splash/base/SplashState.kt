package app.splash.base

/**
 * Moves on to the next splash source, or lets go of the cache and request on close.
 */
abstract class SplashState {
    abstract fun retryNext()

    abstract fun detach()
}
