/*
 * Tracks activities in push order, treating the last entry as the top; push, remove and
 * finishOthers change the list.
 */
package app.bridge

import android.app.Activity

object ActivityStack {
    private val activities = mutableListOf<Activity>()

    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    fun getTopActivity() = activities.lastOrNull()

    fun finishOthers(currentActivity: Activity) {
        // Activities already finishing are neither finished again nor removed here.
        val others = activities
            .filter { it != currentActivity && !it.isFinishing }
        others.forEach { it.finish() }

        // 清理栈中对象
        activities.removeAll(others)
    }

    fun <T : Activity> hasActivity(activityClass: Class<T>): Boolean =
        activities.any { it.javaClass == activityClass }

    fun <T : Activity> finishAllOf(activityClass: Class<T>) {
        // Matches the exact class only, so subclasses don't count. Finishes the first match and
        // everything above it, top first: in A,B,C,D with B matching, D, C and B finish but stay
        // listed until remove().
        val startIndex = activities.indexOfFirst { it.javaClass == activityClass }

        if (startIndex != -1) {
            for (i in activities.size - 1 downTo startIndex) {
                activities[i].finish()
            }
        }
    }
}
