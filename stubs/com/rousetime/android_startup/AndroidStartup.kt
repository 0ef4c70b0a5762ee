// Stand-in for android-startup's AndroidStartup (com.rousetime, not served): one start-up task,
// created after the tasks it depends on.
package com.rousetime.android_startup

import android.content.Context

abstract class AndroidStartup<T> {
    abstract fun create(context: Context): T?

    open fun dependencies(): List<Class<out AndroidStartup<*>>>? = null
}
