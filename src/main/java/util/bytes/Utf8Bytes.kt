/*
 * Decodes UTF-8 one code point at a time to map a code-point position to a UTF-16 char offset. It
 * rejects overlong, surrogate, out-of-range and truncated sequences through small private byte
 * predicates. The file also holds a lowercase hex digit table, hex digit parsing and a one-call
 * segment write.
 */
package util.bytes

import xe.d_2
import xe.g_2

/**
 * When this code point appears before the target, codePointIndexToCharIndex returns -1.
 */
private const val REPLACEMENT_CODE_POINT = 0xfffd

/**
 * Indexed by nibble value, so HEX_DIGITS[11] is 'b'.
 */
val HEX_DIGITS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Counts the UTF-16 chars that encode the first [index] code points of [bytes].
 * Returns -1 when a malformed sequence, a control character other than CR/LF
 * or U+FFFD comes before that point.
 */
fun codePointIndexToCharIndex(bytes: ByteArray, index: Int): Int {
    val limit = bytes.size
    var byteIndex = 0
    var codePointIndex = 0
    var charCount = 0
    while (byteIndex < limit) {
        // Byte is signed, so ASCII 0x00..0x7f stays non-negative and every multi-byte lead or
        // continuation byte is negative.
        val leadByte = bytes[byteIndex].toInt()
        var codePoint = -1
        var size = 0

        when {
            leadByte >= 0 -> {
                // One byte encoding.
                codePoint = leadByte
                size = 1
            }
            // Arithmetic shift of the signed lead: 110xxxxx such as 0xC3 (-61) shr 5 gives -2; the
            // three- and four-byte cases test 1110xxxx shr 4 and 11110xxx shr 3 the same way.
            leadByte shr 5 == -2 -> {
                // Two-byte encoding.
                if (byteIndex + 1 < limit && isContinuation(bytes[byteIndex + 1])) {
                    val decoded = ((leadByte and 0x1f) shl 6) or
                            (bytes[byteIndex + 1].toInt() and 0x3f)
                    // Values below 0x80 must use one byte, so the overlong pair C0 80, which
                    // decodes to 0, leaves size at 0.
                    if (decoded >= 0x80) {
                        codePoint = decoded
                        size = 2
                    }
                }
            }
            leadByte shr 4 == -2 -> {
                // Three-byte encoding.
                if (byteIndex + 2 < limit && isContinuation(bytes[byteIndex + 1]) && isContinuation(bytes[byteIndex + 2])) {
                    val decoded = ((leadByte and 0x0f) shl 12) or
                            ((bytes[byteIndex + 1].toInt() and 0x3f) shl 6) or
                            (bytes[byteIndex + 2].toInt() and 0x3f)
                    // Rejects overlong three-byte forms and encoded surrogates D800..DFFF.
                    if (decoded >= 0x800 && !isUtf16Surrogate(decoded)) {
                        codePoint = decoded
                        size = 3
                    }
                }
            }
            leadByte shr 3 == -2 -> {
                // Four-byte encoding.
                if (byteIndex + 3 < limit && isContinuation(bytes[byteIndex + 1]) &&
                    isContinuation(bytes[byteIndex + 2]) && isContinuation(bytes[byteIndex + 3])
                ) {
                    val decoded = ((leadByte and 0x07) shl 18) or
                            ((bytes[byteIndex + 1].toInt() and 0x3f) shl 12) or
                            ((bytes[byteIndex + 2].toInt() and 0x3f) shl 6) or
                            (bytes[byteIndex + 3].toInt() and 0x3f)
                    // Only 0x10000..0x10FFFF is accepted as a four-byte code point.
                    if (decoded <= 0x10ffff && !isUtf16Surrogate(decoded) && decoded >= 0x10000) {
                        codePoint = decoded
                        size = 4
                    }
                }
            }
        }

        // Size 0 covers stray continuation bytes, truncated sequences and every rejected decode.
        if (size == 0) {
            // Malformed sequence: only the requested position itself can still be answered.
            return if (codePointIndex == index) charCount else -1
        }
        // Checked before advancing, so index 0 returns 0 even for input that begins with a control
        // character.
        if (codePointIndex == index) {
            return charCount
        }
        codePointIndex++
        if ((codePoint != '\n'.code && codePoint != '\r'.code && isIsoControl(codePoint)) || codePoint == REPLACEMENT_CODE_POINT) {
            return -1
        }
        // Supplementary code points take a surrogate pair: for bytes 61 F0 9F 98 80 with index 2,
        // the count is 1 + 2 = 3.
        charCount += if (codePoint < 0x10000) 1 else 2
        byteIndex += size
    }
    // An index past the last code point returns the full char count, so index 5 on those same
    // bytes gives 3.
    return charCount
}

fun writeSegment(src: g_2, buffer: d_2, offset: Int, byteCount: Int) {
    buffer.write(src.f(), offset, byteCount)
}

/**
 * Accepts both cases, so 'B' and 'b' both give 11; any other char throws.
 */
fun parseHexDigit(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

/**
 * Continuation bytes have the form 10xxxxxx.
 */
private fun isContinuation(byte: Byte): Boolean = (byte.toInt() and 0xc0) == 0x80

private fun isUtf16Surrogate(codePoint: Int): Boolean = codePoint in 0xd800..0xdfff

/**
 * Covers C0 controls, DEL and the C1 range.
 */
private fun isIsoControl(codePoint: Int): Boolean =
    codePoint in 0x00..0x1f || codePoint in 0x7f..0x9f
