package com.renvoro.baiying.common.appinfo

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface BCAppInfoApi {
  fun getBCAppInfo(): BCAppInfo

  companion object {
    /** The codec used by BCAppInfoApi. */
    val codec: MessageCodec<Any?> by lazy {
      BCAppInfoApiCodec
    }
    /** Sets up an instance of `BCAppInfoApi` to handle messages through the `binaryMessenger`. */
    @Suppress("UNCHECKED_CAST")
    fun setUp(binaryMessenger: BinaryMessenger, api: BCAppInfoApi?) {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.baiying_app.BCAppInfoApi.getBCAppInfo", codec)
        if (api != null) {
          // Success replies with a one-element list and failure with the three-element list from
          // wrapError, so Flutter can tell them apart by length.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.getBCAppInfo())
            } catch (exception: Throwable) {
              wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          // A null api clears the handler, so the channel stops answering.
          channel.setMessageHandler(null)
        }
      }
  }
}
