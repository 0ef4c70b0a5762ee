/*
 * Sends a message with no content to Dart on a fixed channel to report a configuration change,
 * then turns the reply into a Result for the caller's callback.
 */
package app.bridge

import com.renvoro.baiying.common.appinfo.FlutterError
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Sends configuration change notifications to the Dart side.
 */
class NativeConfigApi(private val binaryMessenger: BinaryMessenger) {
  companion object {
    /** The codec used by NativeConfigApi. */
    val codec: MessageCodec<Any?> by lazy {
      StandardMessageCodec()
    }
  }
  /** 通知Flutter端，shareprf配置数据发生变化。 */
  fun notifyConfigChanged(callback: (Result<Unit>) -> Unit)
  {
    // Must match the name registered on the Dart side; it differs from the channel ConfigListener
    // listens on.
    val channelName = "dev.flutter.pigeon.flutter_module.BCSharedPreferencesChangedN.notifyConfigChanged"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(null) { message ->
      if (message is List<*>) {
        // A reply with more than one element is an error triple of code, message and optional
        // details.
        if (message.size > 1) {
          callback(Result.failure(FlutterError(message[0] as String, message[1] as String, message[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        // A reply that is not a list, such as a null reply, becomes a connection error.
        callback(Result.failure(ErrorUtils.createConnectionError(channelName)))
      } }
  }
}
