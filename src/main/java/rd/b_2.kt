@file:JvmName("b_2")

package rd

fun<T> a(array: Array<T>): Iterator<T> = a_2(array)
