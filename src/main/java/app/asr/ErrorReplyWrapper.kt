/*
 * Converts a Throwable into a Pigeon error reply list of code, message and details, with a
 * class-name and stack-trace fallback for other exceptions.
 */
package app.asr

import android.util.Log

object ErrorReplyWrapper {

    fun toErrorList(error: Throwable): List<Any?> {
        if (error is PlatformException) {
            return listOf(error.code, error.message, error.details)
        }
        return listOf(
            error.javaClass.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(
                error
            )
        )
    }
}
