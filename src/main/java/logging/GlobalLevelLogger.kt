package logging

import app.log.Logger

/** Static (Java) call form of app.log.Logger. */
object GlobalLevelLogger {
    @JvmStatic
    fun debug(tag: String, msg: String) = Logger.d(tag, msg)
}
