/*
 * Base class for one-shot startup hooks. The state only moves forward, from none to appCreate to
 * mainActivityCreate, so each hook runs at most once. A main-activity call made before app
 * creation first runs the app-creation hook.
 */
package com.renvoro.baiying.common.initializer

import com.renvoro.baiying.MainActivity

abstract class BCInitializer {

    var state = InitializeState.none

    fun appCreate() {
        if (state != InitializeState.none) return
        onAppCreate()
        state = InitializeState.appCreate
    }

    fun mainActivityCreate(activity: MainActivity) {
        if (state == InitializeState.none) {
            appCreate()
        }

        if (state != InitializeState.appCreate) return
        onMainActivityCreate(activity)
        state = InitializeState.mainActivityCreate
    }

    open fun onAppCreate() {}

    open fun onMainActivityCreate(activity: MainActivity) {}
}
