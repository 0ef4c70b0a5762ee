package rd

class a_2<T>(array: Array<T>) : Iterator<T> {
    private var b = 0
    private val a: Array<T> = array

    override fun hasNext(): Boolean = b < a.size

    override fun next(): T {
        try {
            return a[b++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            b--
            throw NoSuchElementException(e.message)
        }
    }
}
