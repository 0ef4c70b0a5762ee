/*
 * Registers under the CoroutineExceptionHandler key and ignores every exception it receives, so
 * failures routed to it are dropped.
 */
package dispatch

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    // 使用 @Volatile 保证多线程环境下的可见性
    @Volatile
    private var _preHandler: Any? = this

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // 不处理异常
    }
}
