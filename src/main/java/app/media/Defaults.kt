/*
 * Holds the default selection mode, zero, that SelectConfig starts with.
 */
package app.media

object Defaults {
    const val DEFAULT_MODE = 0
}
