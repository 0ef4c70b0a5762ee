/*
 * Extends the standard message codec so BCAppInfo values can cross the channel. Writing emits type
 * byte 128 and then the object's list form. Reading type 128 rebuilds the object from that list.
 */
package com.renvoro.baiying.common.appinfo

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

internal object BCAppInfoApiCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      128.toByte() -> {
        // A payload that is not a list yields null instead of an object.
        return (readValue(buffer) as? List<Any?>)?.let {
          BCAppInfo.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is BCAppInfo -> {
        stream.write(128)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
