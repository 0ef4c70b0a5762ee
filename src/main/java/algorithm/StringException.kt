/*
 * An Exception subclass that carries only a message and no cause.
 */
package algorithm

class StringException(message: String): Exception(message)
