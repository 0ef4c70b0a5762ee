/*
 * Sends log lines to Android's Log. Debug output appears only once enabled is set, which starts
 * false; errors are always written.
 */
package algorithm

import android.util.Log

class AndroidLogger: LogSink {
    override var enabled = false

    override fun logDebug(tag: String, message: String) {
        if (enabled) {
            Log.d(tag, message)
        }
    }

    override fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun logErrorWithThrowable(tag: String, message: String, exception: Throwable) {
        Log.e(tag, message, exception)
    }
}
