/*
 * Creates daemon threads from the default factory, which all instances share lazily, renaming each
 * to the prefix, a comma, then its default name.
 */
package algorithm

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

class NamedThreadFactory(private val namePrefix: String) : ThreadFactory {
    private companion object {
        private val factory: ThreadFactory by lazy { Executors.defaultThreadFactory() }
    }

    override fun newThread(runnable: Runnable): Thread = factory
        .newThread(runnable).apply {
            name = "$namePrefix, $name"
            isDaemon = true
        }
}
