/*
 * Builds Pigeon reply payloads: a one-element list on success, and a code, message, details list
 * on error. Other Throwables map to class name, text and stack trace.
 */
package app.asr

import android.util.Log

object ReplyWrapper {
    fun toErrorList(error: Throwable): List<Any?> {
        if (error is PlatformException) return listOf(error.code, error.message, error.details)
        return listOf(
            error.javaClass.simpleName,
            error.toString(),
            "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error)
        )
    }

    fun toSuccessList(result: Any?): List<Any?> = listOf(result)
}
