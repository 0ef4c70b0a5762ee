package util.bytes

import xe.d_2
import xe.g_2

private const val REPLACEMENT_CODE_POINT = 0xfffd

val HEX_DIGITS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Counts the UTF-16 chars that encode the first [index] code points of [bytes].
 * Returns -1 when a malformed sequence, a control character other than CR/LF
 * or U+FFFD comes before that point.
 */
fun byteToCharIndex(bytes: ByteArray, index: Int): Int {
    val limit = bytes.size
    var c = 0
    var j = 0
    var charCount = 0
    while (c < limit) {
        val b = bytes[c].toInt()
        // size stays 0 when no branch accepts the byte, such as a stray continuation byte or 0xF8
        // and above, which marks it malformed.
        var seq = -1
        var size = 0

        when {
            b >= 0 -> {
                // One byte encoding.
                seq = b
                size = 1
            }
            // A negative byte is sign-extended, so shr 5 == -2 matches lead bytes 110xxxxx: 0xC3
            // is -61, and -61 shr 5 is -2.
            b shr 5 == -2 -> {
                // Two-byte encoding.
                if (c + 1 < limit && isContinuation(bytes[c + 1])) {
                    val decoded = ((b and 0x1f) shl 6) or
                            (bytes[c + 1].toInt() and 0x3f)
                    // Values below 0x80 are overlong forms and count as malformed.
                    if (decoded >= 0x80) {
                        seq = decoded
                        size = 2
                    }
                }
            }
            b shr 4 == -2 -> {
                // Three-byte encoding.
                if (c + 2 < limit && isContinuation(bytes[c + 1]) && isContinuation(bytes[c + 2])) {
                    val decoded = ((b and 0x0f) shl 12) or
                            ((bytes[c + 1].toInt() and 0x3f) shl 6) or
                            (bytes[c + 2].toInt() and 0x3f)
                    // Rejects overlong forms and encoded surrogates, which are not valid code
                    // points.
                    if (decoded >= 0x800 && !isUtf16Surrogate(decoded)) {
                        seq = decoded
                        size = 3
                    }
                }
            }
            b shr 3 == -2 -> {
                // Four-byte encoding.
                if (c + 3 < limit && isContinuation(bytes[c + 1]) &&
                    isContinuation(bytes[c + 2]) && isContinuation(bytes[c + 3])
                ) {
                    val decoded = ((b and 0x07) shl 18) or
                            ((bytes[c + 1].toInt() and 0x3f) shl 12) or
                            ((bytes[c + 2].toInt() and 0x3f) shl 6) or
                            (bytes[c + 3].toInt() and 0x3f)
                    // Only 0x10000..0x10ffff is accepted; anything else is overlong or beyond
                    // Unicode.
                    if (decoded <= 0x10ffff && !isUtf16Surrogate(decoded) && decoded >= 0x10000) {
                        seq = decoded
                        size = 4
                    }
                }
            }
        }

        if (size == 0) {
            // Malformed sequence: only the requested position itself can still be answered.
            return if (j == index) charCount else -1
        }
        // This runs before the control check, so an index that points at a control character still
        // returns its offset.
        if (j == index) {
            return charCount
        }
        j++
        if ((seq != '\n'.code && seq != '\r'.code && isIsoControl(seq)) || seq == REPLACEMENT_CODE_POINT) {
            return -1
        }
        // Supplementary code points need a surrogate pair: U+1F600 counts 2, U+00E9 counts 1.
        charCount += if (seq < 0x10000) 1 else 2
        c += size
    }
    // An index past the last code point yields the total char count.
    return charCount
}

fun writeSegment(src: g_2, buffer: d_2, offset: Int, byteCount: Int) {
    buffer.write(src.f(), offset, byteCount)
}

fun parseHexDigit(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

private fun isContinuation(byte: Byte): Boolean = (byte.toInt() and 0xc0) == 0x80

private fun isUtf16Surrogate(codePoint: Int): Boolean = codePoint in 0xd800..0xdfff

private fun isIsoControl(codePoint: Int): Boolean =
    codePoint in 0x00..0x1f || codePoint in 0x7f..0x9f
