/*
 * Copies a collection into an array the way Java's Collection.toArray does, trusting the iterator
 * over size(). The result is trimmed if the iterator yields fewer elements than size() reports and
 * grown if it yields more. The one-argument form returns a shared empty array when size() is zero.
 * The two-argument form fills the caller's array when it is large enough, otherwise a new array of
 * the same component type.
 */
@file:JvmName("CollectionToArray")

package rd

import java.util.Arrays

private val EMPTY = arrayOfNulls<Any>(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any?>(size)
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext())
                        return result
                    // The iterator yields more elements than the reported size: grow by about half
                    var newSize = (next * 3 + 1) ushr 1
                    // For example, with next = 4, newSize = 13 ushr 1 = 6. If that is not above
                    // next, as can happen near the Int limit, the size jumps to the cap
                    // 2147483645. If next has already reached the cap, there is no room left.
                    if (newSize <= next) {
                        if (next >= 2147483645)
                            throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator stopped early, so the array is trimmed to the number of
                    // elements written.
                    return Arrays.copyOf(result, next)
                }
                i = next
            }
        }
    }
    return EMPTY
}

fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    val target = array ?: throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (target.isNotEmpty())
            // As with Collection.toArray(T[]), the slot after the last element is nulled when the
            // caller's array has room.
            target[0] = null
        return target
    }
    val iterator = collection.iterator()
    if (iterator.hasNext()) {
        @Suppress("UNCHECKED_CAST")
        var result = if (size <= target.size) target else java.lang.reflect.Array.newInstance(target.javaClass.componentType, size) as Array<Any?>
        var i = 0
        while (true) {
            val next = i + 1
            result[i] = iterator.next()
            if (next >= result.size) {
                if (!iterator.hasNext())
                    return result
                var newSize = (next * 3 + 1) ushr 1
                if (newSize <= next) {
                    if (next >= 2147483645)
                        throw OutOfMemoryError()
                    newSize = 2147483645
                }
                result = Arrays.copyOf(result, newSize)
            } else if (!iterator.hasNext()) {
                if (result === target) {
                    // Here next < size <= target.size, so the index is in range; the null marks
                    // where the elements end.
                    target[next] = null
                    return target
                }
                return Arrays.copyOf(result, next)
            }
            i = next
        }
    }
    // Reached when size() was positive but the iterator yielded nothing.
    if (target.isNotEmpty())
        target[0] = null
    return target
}
