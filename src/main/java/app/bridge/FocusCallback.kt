/*
 * CallFocusMonitor calls one of these after every focus or call-state change.
 */
package app.bridge

interface FocusCallback {
    fun onFocusLost()
    fun available()
}
