/*
 * Runs collectBlock against downstream wrapped with the current context, releases that wrapper
 * even if the block throws, and then passes the subscription on through nested
 * SubscribingCollectors. Both lateinit fields must be set before use.
 */
package flow.share

import kotlin.coroutines.coroutineContext
import shared.ContextCollector

internal class SubscribingCollector<T> : FlowCollector<T> {

    /**
     * 下游 [FlowCollector].
     */
    lateinit var downstream: FlowCollector<T>

    /**
     * 执行订阅的代码块.
     */
    lateinit var collectBlock: (suspend FlowCollector<T>.() -> Unit)

    suspend fun onSubscription() {
        val context = coroutineContext
        val collector = ContextCollector(downstream, context)
        try {
            collectBlock.invoke(collector)
        } finally {
            collector.releaseIntercepted()
        }
        (downstream as? SubscribingCollector<*>)?.onSubscription()
    }

    override suspend fun emit(value: T) = downstream.emit(value)
}
