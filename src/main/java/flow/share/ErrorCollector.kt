/*
 * Throws the preset error on any emit; set error beforehand.
 */
package flow.share

internal class ErrorCollector : FlowCollector<Any?> {

    lateinit var error: Throwable

    override suspend fun emit(value: Any?) {
        throw error
    }
}
