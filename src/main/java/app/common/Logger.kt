package app.common

/** The `Logger.current.debug/error` call form of app.log.Logger. */
object Logger {
    val current get() = this
    fun debug(tag: String, msg: String) = app.log.Logger.d(tag, msg)
    fun error(tag: String, msg: String, t: Throwable?) = app.log.Logger.e(tag, msg, t)
}
