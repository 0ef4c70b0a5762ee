package rd

class o_2(jClass: Class<*>, moduleName: String) : d_2 {
    private val a: Class<*> = jClass
    private val b: String = moduleName

    override fun b(): Class<*> = a

    override fun equals(other: Any?): Boolean = other is o_2 && b() == other.b()
    override fun hashCode(): Int = b().hashCode()
    override fun toString(): String = "${b()} (Kotlin reflection is not available)"
}
