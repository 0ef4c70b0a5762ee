// Stand-in for the Volcengine speech SDK's SpeechEngineGenerator (not served): prepares the SDK's
// environment once per process and hands out new engines.
package com.bytedance.speech.speechengine

import android.app.Application
import android.content.Context

object SpeechEngineGenerator {
    @Volatile
    internal var appContext: Context? = null

    @JvmStatic
    fun PrepareEnvironment(context: Context, application: Application): Boolean {
        appContext = application
        return true
    }

    @JvmStatic
    fun getInstance(): SpeechEngine = SpeechEngine()
}
