package com.renvoro.baiying.startup

import android.app.Application
import android.content.Context
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import com.rousetime.android_startup.AndroidStartup

/**
 * Prepares the speech SDK's environment, which ASRClient, TTSClient and AsrEngine need before initEngine.
 */
class SpeechTask : AndroidStartup<Boolean>() {
    override fun create(context: Context): Boolean =
        SpeechEngineGenerator.PrepareEnvironment(context, context.applicationContext as Application)

    override fun dependencies() = listOf(BuglyTask::class.java)
}
