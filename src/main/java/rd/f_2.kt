@file:JvmName("f_2")

package rd

import java.util.Arrays

private val a = arrayOfNulls<Any>(0)

fun a(collection: Collection<*>): Array<Any?> {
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
                    if (newSize <= next) {
                        if (next >= 2147483645)
                            throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    return Arrays.copyOf(result, next)
                }
                i = next
            }
        }
    }
    return a
}

fun b(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    val os = array ?: throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (os.isNotEmpty())
            os[0] = null
        return os
    }
    val iterator = collection.iterator()
    if (iterator.hasNext()) {
        @Suppress("UNCHECKED_CAST")
        var result = if (size <= os.size) os else java.lang.reflect.Array.newInstance(os.javaClass.componentType, size) as Array<Any?>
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
                if (result === os) {
                    os[next] = null
                    return os
                }
                return Arrays.copyOf(result, next)
            }
            i = next
        }
    }
    if (os.isNotEmpty())
        os[0] = null
    return os
}
