/*
 * Passes a throwable to the crash SDK's custom log, typed "BCCrash" by default.
 */
package app.bridge

import com.umeng.umcrash.UMCrash

object CrashLogger {
    fun logCustom(e: Throwable, type: String = "BCCrash") = UMCrash.generateCustomLog(e, type)
}
