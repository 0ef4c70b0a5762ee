package app.log

import android.util.Log

/**
 * The app's one logger, on android.util.Log. DevLog and app.bridge.LogUtil are aliases of it;
 * devlog, base.Logger, app.common.Logger and logging.GlobalLevelLogger lead here too.
 */
object Logger {
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
    fun i(tag: String, msg: String) { Log.i(tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg) }
    fun e(tag: String, msg: String, t: Throwable? = null) { Log.e(tag, msg, t) }
    fun log(tag: String, msg: String) = d(tag, msg)
}
