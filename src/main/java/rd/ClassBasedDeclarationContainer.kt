/*
 * A reflection declaration container that can return its backing Java class.
 */
package rd

interface ClassBasedDeclarationContainer : kotlin.reflect.KDeclarationContainer {
    fun jClass(): Class<*>
}
