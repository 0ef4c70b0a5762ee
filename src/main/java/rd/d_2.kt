package rd

interface d_2 : wd.d_2 {
    fun b(): Class<*>
}
