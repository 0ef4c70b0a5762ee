/*
 * Wraps an array in an ArrayIterator, giving it the Iterator interface.
 */
package rd

fun<T> iterator(array: Array<T>): Iterator<T> = ArrayIterator(array)
