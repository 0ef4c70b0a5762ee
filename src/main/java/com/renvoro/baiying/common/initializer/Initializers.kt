/*
 * Singleton initializer that passes each startup stage on to a registered set of initializers. It
 * catches every throwable, so one failing initializer leaves the rest running. Its own once-only
 * guard means each child sees each stage at most once from here.
 */
package com.renvoro.baiying.common.initializer

import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.common.CommonComponentInitializer

object Initializers: BCInitializer() {
    /**
     * Being a set, it ignores an element equal to one already present; it starts with the common
     * component initializer.
     */
    val initializers = mutableSetOf<BCInitializer>(CommonComponentInitializer())


    override fun onAppCreate() {
        super.onAppCreate()
        for (element in initializers) {
            try {
                element.appCreate()
            }
            catch (_:Throwable) {
                // a failing initializer must not stop the others
            }
        }
    }

    override fun onMainActivityCreate(activity: MainActivity) {
        super.onMainActivityCreate(activity)
        for (element in initializers) {
            try {
                element.mainActivityCreate(activity)
            }
            catch (_:Throwable) {
                // a failing initializer must not stop the others
            }
        }
    }
}
