/*
 * Builds the main-thread dispatcher once, on a Handler for the main looper that is created through
 * reflection.
 */
package dispatch

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainDispatchers {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * If building the handler or dispatcher throws, for example when createAsync cannot be found,
     * runCatching leaves this null.
     */
    val mainDispatcher: MainDispatcher? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    // 异步时通过反射调用 Handler.createAsync
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            return Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, looper) as Handler
        }
        return Handler(looper)
    }
}
