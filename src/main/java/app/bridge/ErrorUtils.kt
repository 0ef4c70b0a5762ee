package app.bridge

import com.renvoro.baiying.common.appinfo.FlutterError
import com.renvoro.baiying.common.appinfo.wrapError as wrapErrorList

/** Pigeon error replies; the list form is common.appinfo's wrapError, the error type its FlutterError. */
object ErrorUtils {
    fun wrapError(exception: Throwable): List<Any?> = wrapErrorList(exception)

    fun createConnectionError(channelName: String) =
        FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
