package app.splash.base

/**
 * Declares no members. Subclasses define all of the state.
 */
abstract class SplashState
