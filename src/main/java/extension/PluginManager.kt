/*
 * Collects home page hooks in one shared list, which the initializer registered by install() walks
 * in insertion order.
 */
package extension

import app.hook.HomePageHook
import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.common.initializer.BCInitializer
import com.renvoro.baiying.common.initializer.Initializers

/** Home page hooks; install() runs them from MainActivity's Initializers.mainActivityCreate. */
object PluginManager {
    private val hooks = mutableListOf<HomePageHook>()

    /**
     * Hands out the list itself, so hooks added later, even after install(), still run because the
     * initializer reads the list on each call.
     */
    fun entries(): MutableCollection<HomePageHook> = hooks

    fun install() {
        Initializers.initializers.add(object : BCInitializer() {
            override fun onMainActivityCreate(activity: MainActivity) {
                hooks.forEach { it.onPageCreate(activity) }
            }
        })
    }
}
