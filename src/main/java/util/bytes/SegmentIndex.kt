package util.bytes

import xe.x_2

/** Binary search in [ints]; returns `-(insertion point) - 1` when [value] is absent. */
fun binarySearchInts(ints: IntArray, value: Int, fromIndex: Int, toIndex: Int): Int {
    var fromIndex = fromIndex
    var toIndex = toIndex
    toIndex -= 1

    while (fromIndex <= toIndex) {
        // ushr keeps the midpoint non-negative even if the sum overflows Int.
        val mid = fromIndex + toIndex ushr 1
        val midVal = ints[mid]

        when {
            midVal < value -> fromIndex = mid + 1
            midVal > value -> toIndex = mid - 1
            else -> return mid // Key found.
        }
    }

    return -fromIndex - 1 // Key not found.
}

/** Index of the segment that holds [offset]. */
fun segmentIndexForOffset(byteString: x_2, offset: Int): Int {
    val index = binarySearchInts(byteString.z(), offset + 1, 0, byteString.A().size)
    // inv() equals -index - 1, which recovers the insertion point: -3 becomes 2.
    return if (index >= 0) index else index.inv()
}
