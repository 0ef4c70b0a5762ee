// Stand-in for android-startup's CostTimesModel (com.rousetime, not served): when one task ran.
package com.rousetime.android_startup.model

data class CostTimesModel(val name: String, val startTime: Long, val endTime: Long)
