package app.asr

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface TtsConfigListener {
  /** 监听TTS配置变化 */
  fun notifyConfigChanged()

  companion object {
    /** The codec used by TtsConfigListener. */
    val codec: MessageCodec<Any?> by lazy {
      // The standard codec suffices because the message carries no custom types.
      StandardMessageCodec()
    }
    /** Sets up an instance of `TtsConfigListener` to handle messages through the `binaryMessenger`. */
    @Suppress("UNCHECKED_CAST")
    fun setUp(binaryMessenger: BinaryMessenger, api: TtsConfigListener?) {
      val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_module.BCTTSConfigChanged.notifyConfigChanged", codec)
      // Passing null removes the handler, so later messages on this channel are not handled here.
      if (api != null) {
        // The incoming message is ignored. The reply is [null] on success, or an error list if
        // notifyConfigChanged throws.
        channel.setMessageHandler { _, reply ->
          val wrapped: List<Any?> = try {
            api.notifyConfigChanged()
            listOf(null)
          } catch (exception: Throwable) {
            ErrorReplyWrapper.toErrorList(exception)
          }
          reply.reply(wrapped)
        }
      } else {
        channel.setMessageHandler(null)
      }
    }
  }
}
