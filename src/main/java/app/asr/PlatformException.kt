/*
 * Error with a code, message and details that the reply wrappers pass to Flutter unchanged.
 */
package app.asr

class PlatformException : Throwable() {
    var code: String? = null
    override var message: String? = null
    var details: Any? = null
}
