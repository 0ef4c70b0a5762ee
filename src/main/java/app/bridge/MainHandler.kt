package app.bridge

import android.os.Handler
import android.os.Looper

/** Posts work to the main thread. */
object MainHandler {
    private val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
