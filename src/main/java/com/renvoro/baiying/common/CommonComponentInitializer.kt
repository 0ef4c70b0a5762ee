/*
 * Runs when MainActivity is created and attaches a BCAppInfoApi handler, backed by BCAppInfoImpl,
 * to the activity engine's Dart executor.
 */
package com.renvoro.baiying.common

import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.common.appinfo.BCAppInfoApi
import com.renvoro.baiying.common.appinfo.BCAppInfoImpl
import com.renvoro.baiying.common.initializer.BCInitializer

class CommonComponentInitializer: BCInitializer() {

    override fun onMainActivityCreate(activity: MainActivity) {
        super.onMainActivityCreate(activity)
        // When the Dart executor is null, setup is skipped and the app-info API stays
        // unregistered.
        if (activity.engine.dartExecutor != null) {
            BCAppInfoApi.setUp(binaryMessenger = activity.engine.dartExecutor, api = BCAppInfoImpl())
        }
    }

}
