/*
 * Marker interface that declares no methods for implementers to provide.
 */
package app.splash.callback

interface ResultCallback
