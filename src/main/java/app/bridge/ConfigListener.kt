/*
 * Lets the Dart side call into native code when the shared preference configuration changes. setUp
 * binds a ConfigListener to a fixed channel, and each incoming message runs onConfigChanged. The
 * outcome, or any error it throws, is sent back as a reply list.
 */
package app.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

interface ConfigListener {
  fun onConfigChanged()

  companion object {
    /** The codec used by ConfigListener. */
    val codec: MessageCodec<Any?> by lazy {
      StandardMessageCodec()
    }
    /** Sets up an instance of `ConfigListener` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: ConfigListener?) {
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_module.BCSharedPreferencesChangedF.notifyConfigChanged", codec)
        // Passing null removes any handler on this channel instead of registering one.
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            var wrapped: List<Any?>
            try {
              api.onConfigChanged()
              // A one-element list holding null marks success, while a thrown error is replied
              // with the list built by ErrorUtils.wrapError.
              wrapped = listOf(null)
            } catch (exception: Throwable) {
              wrapped = ErrorUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
