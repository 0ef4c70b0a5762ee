/*
 * Stands for a package by its Java facade class. Equality and hash use only that class, so the
 * module name never affects them.
 */
package rd

class PackageReference(jClass: Class<*>, moduleName: String) : ClassBasedDeclarationContainer {
    private val jClass: Class<*> = jClass
    private val moduleName: String = moduleName

    override fun jClass(): Class<*> = jClass

    override fun equals(other: Any?): Boolean = other is PackageReference && jClass() == other.jClass()
    override fun hashCode(): Int = jClass().hashCode()
    override fun toString(): String = "${jClass()} (Kotlin reflection is not available)"
}
