/*
 * Extends Flutter's standard codec with two custom type tags: 128 for NotificationRequest and 129
 * for NotificationResult. Each value is written as its tag byte followed by its toList() form, and
 * read back through fromList. All other values go through the standard codec.
 */
package app.asr

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object NotificationPermissionCodec : StandardMessageCodec() {

  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      128.toByte() -> {
        // A tagged payload that does not decode to a list yields null rather than throwing.
        return (readValue(buffer) as? List<*>)?.let {
          NotificationRequest.fromList(it)
        }
      }
      129.toByte() -> {
        return (readValue(buffer) as? List<*>)?.let {
          NotificationResult.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is NotificationRequest -> {
        stream.write(128)
        writeValue(stream, value.toList())
      }
      is NotificationResult -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
