/*
 * Drains a readable ByteSource in 1024-byte chunks until read returns a negative count, closes it
 * and decodes the bytes as UTF-8; an unreadable source returns "" without being closed.
 */
package algorithm

fun ByteSource.convertToString(): String {
    if (!this.isReadable) {
        return ""
    }
    val buffer = ByteArrayBuilder()
    val numBytesToRead = 1024
    val bytes = ByteArray(numBytesToRead)
    var numBytesRead = 0
    while (read(target = bytes, offset = 0, count = numBytesToRead).also { numBytesRead = it } >= 0) {
        buffer.write(source = bytes, offset = 0, count = numBytesRead)
    }
    close()
    return bytesToString(buffer.toByteArray(), Decoders.Utf8)
}
