package com.renvoro.baiying.startup

import android.content.Context
import app.bridge.CrashLogger
import com.rousetime.android_startup.AndroidStartup

/**
 * Crash reporting: an uncaught exception is logged through CrashLogger (UMCrash), then handled as before.
 */
class BuglyTask : AndroidStartup<Unit>() {
    override fun create(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            CrashLogger.logCustom(e)
            previous?.uncaughtException(thread, e)
        }
    }
}
