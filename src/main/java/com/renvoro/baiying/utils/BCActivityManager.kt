/*
 * Keeps an in-memory list of activities in registration order, and treats the last registered one
 * as the top. The list stays accurate only if callers pair registerActivity with
 * unregisterActivity. The finish methods call finish only on activities not already finishing,
 * then drop them from the list.
 */
package com.renvoro.baiying.utils

import android.app.Activity

object BCActivityManager {
    const val EXTRA_FINISH_OTHERS: String = "finish_others"
    const val EXTRA_PAGE_NAME: String = "page_name"
    private val activities = mutableListOf<Activity>()

    fun registerActivity(activity: Activity) {
        activities.add(activity)
    }

    fun unregisterActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishActivity(activity: Activity) {
        if (!activity.isFinishing) {
            activity.finish()
        }
        activities.remove(activity)
    }

    fun finishAll() {
        activities.forEach {
            if (!it.isFinishing) {
                it.finish()
            }
        }
        activities.clear()
    }

    fun getTopActivity(): Activity? {
        return activities.lastOrNull()
    }

    fun finishAllExceptCurrent(currentActivity: Activity) {
        // Activities that are already finishing are left out of this list, so they stay registered
        // until unregisterActivity removes them.
        val activitiesToFinish = activities.filter { it != currentActivity && !it.isFinishing }
        activitiesToFinish.forEach { it.finish() }
        activities.removeAll(activitiesToFinish)
    }
}
