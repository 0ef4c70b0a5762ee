// Stand-in for android-startup's StartupManager (com.rousetime, not served): runs the given tasks on
// the calling thread in dependency order, records each result and cost, then tells the listener.
package com.rousetime.android_startup

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.rousetime.android_startup.manager.StartupCacheManager
import com.rousetime.android_startup.model.CostTimesModel
import com.rousetime.android_startup.model.LoggerLevel
import com.rousetime.android_startup.model.StartupConfig

class StartupManager private constructor(
    private val context: Context,
    private val startups: List<AndroidStartup<*>>,
    private val config: StartupConfig,
) {
    /**
     * Every task's create runs here, one after another on the calling thread with no check of
     * which thread that is; the library requires start on the main thread and may hand tasks to
     * its executor.
     */
    fun start() {
        val begin = SystemClock.uptimeMillis()
        val byClass = startups.associateBy { it::class.java }
        val done = HashSet<Class<*>>()
        val visiting = HashSet<Class<*>>()
        val costs = mutableListOf<CostTimesModel>()

        fun run(startup: AndroidStartup<*>) {
            val cls = startup::class.java
            if (cls in done) return
            check(visiting.add(cls)) { "Startup ${cls.simpleName} has a circular dependency" }
            // A dependency outside this list has run before (StartupCacheManager.hadInitialized).
            startup.dependencies()?.forEach { dependency -> byClass[dependency]?.let { run(it) } }
            val startTime = SystemClock.uptimeMillis()
            startup.create(context)
            StartupCacheManager.instance.saveInitialized(cls)
            costs.add(CostTimesModel(cls.simpleName, startTime, SystemClock.uptimeMillis()))
            if (config.loggerLevel == LoggerLevel.DEBUG) {
                Log.d("StartupTrack", "${cls.simpleName} created in ${costs.last().endTime - startTime} ms")
            }
            done.add(cls)
        }
        startups.forEach { run(it) }
        config.listener?.onCompleted(SystemClock.uptimeMillis() - begin, costs)
    }

    class Builder {
        private var config = StartupConfig.Builder().build()
        private val startups = mutableListOf<AndroidStartup<*>>()

        fun setConfig(config: StartupConfig) = apply { this.config = config }

        fun addAllStartup(list: List<AndroidStartup<*>>) = apply { startups.addAll(list) }

        fun build(context: Context) = StartupManager(context.applicationContext, startups, config)
    }
}
