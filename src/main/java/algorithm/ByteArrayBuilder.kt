/*
 * Accumulates bytes into a growable array: write checks bounds and calls ensureCapacity, grow
 * enlarges buffer, and toByteArray or toString read only the first count bytes.
 */
package algorithm

open class ByteArrayBuilder(initialCapacity: Int = 32) {
    init {
        require(initialCapacity >= 0) { "Negative initial size: $initialCapacity" }
    }

    /**
     * buffer and count are public; count must stay within buffer.size, and direct writes bypass
     * the checks in write.
     */
    var buffer = ByteArray(initialCapacity)
    var count = 0

    fun write(source: ByteArray, offset: Int, count: Int) {
        // overflow-conscious code
        if (offset < 0 || offset > source.size || count < 0 || offset + count - source.size > 0) {
            throw IndexOutOfBoundsException()
        }
        ensureCapacity(this.count + count)
        source.copyInto(buffer, this.count, offset, offset + count)
        this.count += count
    }

    fun ensureCapacity(minimumCapacity: Int) {
        // overflow-conscious code
        if (minimumCapacity - buffer.size > 0) grow(minimumCapacity)
    }

    /**
     * Doubles capacity, or uses minimumCapacity if doubling falls short: from 32 bytes, needing
     * 100 gives 100 and needing 50 gives 64; a capacity of 0 always takes the minimum.
     */
    fun grow(minimumCapacity: Int) {
        // overflow-conscious code
        val oldCapacity = buffer.size
        var newCapacity = oldCapacity shl 1
        if (newCapacity - minimumCapacity < 0) {
            newCapacity = minimumCapacity
        }
        if (newCapacity - maxSize > 0) {
            newCapacity = computeCapacity(minimumCapacity)
        }
        buffer = buffer.copyOf(newSize = newCapacity)
    }

    fun toByteArray(): ByteArray = buffer.copyOf(newSize = count)

    override fun toString(): String = String(buffer, 0, count)

    companion object {
        private var maxSize = 0x7FFFFFF7 // maximum array capacity

        // A negative minimum means count plus the write length overflowed Int, so it throws;
        // otherwise the capacity is capped at maxSize unless more is needed.
        private fun computeCapacity(minimumCapacity: Int): Int =
            if (minimumCapacity < 0) { // overflow
                error("out of memory!")
            } else {
                if (minimumCapacity > maxSize) Int.MAX_VALUE else maxSize
            }
    }
}
