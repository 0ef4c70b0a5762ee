/*
 * A Kotlin function type that also reports its parameter count.
 */
package rd

interface FunctionBase <R> : Function<R> {
    val arity: Int
}
