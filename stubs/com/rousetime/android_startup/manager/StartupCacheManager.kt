// Stand-in for android-startup's StartupCacheManager (com.rousetime, not served): which tasks have
// run in this process.
package com.rousetime.android_startup.manager

import com.rousetime.android_startup.AndroidStartup
import java.util.concurrent.ConcurrentHashMap

class StartupCacheManager private constructor() {
    private val initialized = ConcurrentHashMap.newKeySet<Class<*>>()

    fun hadInitialized(zClass: Class<out AndroidStartup<*>>): Boolean = zClass in initialized

    internal fun saveInitialized(zClass: Class<*>) { initialized.add(zClass) }

    companion object {
        val instance by lazy { StartupCacheManager() }
    }
}
