// Stand-in for android-startup's StartupListener (com.rousetime, not served): told when all tasks ran.
package com.rousetime.android_startup

import com.rousetime.android_startup.model.CostTimesModel

interface StartupListener {
    fun onCompleted(totalMainThreadCostTime: Long, costTimesModels: MutableList<CostTimesModel>)
}
