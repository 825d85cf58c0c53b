package app.splash.base

/**
 * Declares no members, so it places no requirements on implementers.
 */
interface SplashView
