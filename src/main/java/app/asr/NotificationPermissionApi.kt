/*
 * Declares the host side of three Flutter message channels for notification permission, and setUp
 * registers a handler for each. Every channel uses NotificationPermissionCodec, so
 * NotificationRequest and NotificationResult values can cross it. Each handler takes the request
 * from the first element of the incoming list, calls the api, and replies with a one-element
 * success list or a three-element error list from ReplyWrapper. The two permission requests reply
 * later from their callbacks, while openAppSystemSettings replies right away.
 */
package app.asr

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface NotificationPermissionHostApi {
  /** 请求权限 */
  fun requestAuthorization(notificationRequest: NotificationRequest, callback: (Result<NotificationResult>) -> Unit)

  /** 跳往系统设置页 */
  fun openAppSystemSettings(notificationRequest: NotificationRequest)

  /** 请求系统弹窗 */
  fun requestPopups(notificationRequest: NotificationRequest, callback: (Result<NotificationResult>) -> Unit)

  companion object {
    /** The codec used by NotificationPermissionHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Custom codec carrying the NotificationRequest and NotificationResult types; a plain
      // StandardMessageCodec could not decode them.
      NotificationPermissionCodec
    }
    /** Sets up an instance of `NotificationPermissionHostApi` to handle messages through the `binaryMessenger`. */
    @Suppress("UNCHECKED_CAST")
    fun setUp(binaryMessenger: BinaryMessenger, api: NotificationPermissionHostApi) {
      run {
        // The channel name must match the Flutter side exactly; a message sent on any other name
        // finds no handler here.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_module.BCNotificationPermissionInfo.requestNotificationAuthorization", codec)
        channel.setMessageHandler { message, reply ->
          val args = message as List<Any?>
          // The message must be a list whose first element decodes to NotificationRequest;
          // otherwise the cast throws inside the handler.
          val notificationRequestArg = args[0] as NotificationRequest
          api.requestAuthorization(notificationRequestArg) { result: Result<NotificationResult> ->
            val error = result.exceptionOrNull()
            if (error != null) {
              // The reply is sent only when the api invokes the callback, so an implementation
              // that never calls it leaves the Flutter call waiting.
              reply.reply(ReplyWrapper.toErrorList(error))
            } else {
              val data = result.getOrNull()
              reply.reply(ReplyWrapper.toSuccessList(data))
            }
          }
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_module.BCNotificationPermissionInfo.openAppSystemSettings", codec)
        channel.setMessageHandler { message, reply ->
          val args = message as List<Any?>
          val notificationRequestArg = args[0] as NotificationRequest
          // This call runs synchronously. Any Throwable it raises becomes an error list, and
          // success returns listOf(null) because the method yields no value.
          val wrapped: List<Any?> = try {
            api.openAppSystemSettings(notificationRequestArg)
            listOf(null)
          } catch (exception: Throwable) {
            ReplyWrapper.toErrorList(exception)
          }
          reply.reply(wrapped)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_module.BCNotificationPermissionInfo.requestNotificationPopups", codec)
        channel.setMessageHandler { message, reply ->
          val args = message as List<Any?>
          val notificationRequestArg = args[0] as NotificationRequest
          api.requestPopups(notificationRequestArg) { result: Result<NotificationResult> ->
            val error = result.exceptionOrNull()
            if (error != null) {
              reply.reply(ReplyWrapper.toErrorList(error))
            } else {
              val data = result.getOrNull()
              reply.reply(ReplyWrapper.toSuccessList(data))
            }
          }
        }
      }
    }
  }
}
