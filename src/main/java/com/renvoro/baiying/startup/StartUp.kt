/*
 * Builds and starts the app's startup tasks through the android-startup library, and gates that
 * start on a stored first-launch flag. checkAndInitTasks calls initTasks only when isFirstLaunch
 * is false. initTasks drops any task the library's cache already marks as initialized, then hands
 * the rest to a StartupManager with debug logging.
 */
package com.renvoro.baiying.startup

import android.content.Context
import com.renvoro.baiying.utils.SharedPreferencesUtils
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.StartupListener
import com.rousetime.android_startup.StartupManager
import com.rousetime.android_startup.manager.StartupCacheManager
import com.rousetime.android_startup.model.CostTimesModel
import com.rousetime.android_startup.model.LoggerLevel
import com.rousetime.android_startup.model.StartupConfig

fun initTasks(context: Context) {
    val startupConfig = StartupConfig.Builder()
        .setLoggerLevel(LoggerLevel.DEBUG)
        .setListener(object : StartupListener {
            override fun onCompleted(totalMainThreadCostTime: Long, costTimesModels: MutableList<CostTimesModel>) {
            }
        })
        .build()
    val tasks = listOf<AndroidStartup<*>>(
        SpeechTask(), WXTask(), BuglyTask()
    )
    // Skip tasks that have already been initialized
    val startupList = tasks.filter { !StartupCacheManager.instance.hadInitialized(it::class.java) }
    StartupManager
        .Builder()
        .setConfig(startupConfig)
        .addAllStartup(startupList)
        .build(context)
        .start()
}

/**
 * Defaults to true, so with no stored key the launch counts as a first launch and
 * checkAndInitTasks starts no tasks.
 */
val isFirstLaunch: Boolean
    get() = SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.KEY_FIRST_LAUNCH, true)

fun checkAndInitTasks(context: Context) {
    if (!isFirstLaunch) {
        initTasks(context)
    }
}
