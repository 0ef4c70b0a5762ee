// Stand-in for android-startup's StartupConfig (com.rousetime, not served): logging and listener.
package com.rousetime.android_startup.model

import com.rousetime.android_startup.StartupListener

class StartupConfig private constructor(val loggerLevel: LoggerLevel, val listener: StartupListener?) {
    /**
     * Unlike the library's builder, this one sets no await timeout.
     */
    class Builder {
        private var loggerLevel = LoggerLevel.NONE
        private var listener: StartupListener? = null

        fun setLoggerLevel(level: LoggerLevel) = apply { loggerLevel = level }

        fun setListener(listener: StartupListener) = apply { this.listener = listener }

        fun build() = StartupConfig(loggerLevel, listener)
    }
}
