// Stand-in for android-startup's LoggerLevel (com.rousetime, not served): DEBUG logs each task's cost.
package com.rousetime.android_startup.model

enum class LoggerLevel { NONE, DEBUG }
