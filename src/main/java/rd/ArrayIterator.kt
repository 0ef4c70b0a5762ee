/*
 * Iterates an array in order. Reading past the end throws NoSuchElementException and restores the
 * index.
 */
package rd

class ArrayIterator<T>(array: Array<T>) : Iterator<T> {
    private var index = 0
    private val array: Array<T> = array

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
