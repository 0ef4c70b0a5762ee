package rd

interface i_2 <R> : ed.b_2<R> {
    val arity: Int
}
