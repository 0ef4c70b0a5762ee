/*
 * Drives the speech recognition client through the chat channel and checks the calls it sends back
 * to Dart. Before each test the speech engine is reset, initAppSDK prepares the SDK, a null
 * handler answers chat calls and the home page starts. received is then cleared so that only the
 * test's own traffic counts. settle alternates between the engine and the main looper until
 * neither has work, because callbacks cross between them.
 */
package com.renvoro.baiying.speech

import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.os.Environment
import android.os.Looper.getMainLooper
import com.bytedance.speech.speechengine.SpeechInput
import com.idlefish.flutterboost.FlutterBoost
import com.renvoro.baiying.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class AsrClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dart get() = FlutterBoost.instance().engine.dartExecutor.dartEnd
    private val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java))

    @Before
    fun openHomePage() {
        SpeechInput.reset()
        dart.invokeHost("baiying.baichuan.dev/app", "initAppSDK", null) // prepares the speech SDK
        dart.onMethod(CHAT) { _, _ -> null }
        home.setup()
        settle()
        dart.received.clear()
    }

    private fun settle() {
        // Engine callbacks post to the main looper, and main-looper work can call the engine
        // again, so the loop ends only on a pass that finds the looper already idle.
        do SpeechInput.settle() while (!shadowOf(getMainLooper()).isIdle.also { shadowOf(getMainLooper()).idle() })
    }

    private fun call(method: String) {
        dart.invokeHost(CHAT, method, null)
        settle()
    }

    private fun events() = dart.received.filter { it.channel == CHAT }.map {
        val a = it.arguments
        // A map becomes method, text and isFinal; anything else becomes method and argument, so an
        // error reads as onAsrEngineError 1020.
        if (a is Map<*, *>) "${it.method} ${a["text"]} ${a["isFinal"]}" else "${it.method} $a".trim()
    }

    @Test
    fun voiceSessionSendsPartialAndFinalText() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // the client records into its files dir
        call("finishTalking") // nothing has started yet: ignored
        call("startRecordAudio")
        // Repeated and empty partials are dropped: four heard texts give only two onAsrResult
        // lines.
        listOf("今天", "今天", "", "今天天气").forEach { SpeechInput.hear(it); settle() }
        // finishTalking sends the last partial text again, marked final.
        call("finishTalking")
        assertEquals(listOf("onAsrStartSuccess", "onAsrResult 今天 false", "onAsrResult 今天天气 false",
            "onAsrResult 今天天气 true"), events())
        val last = dart.received.last().arguments as Map<*, *>
        // The final call also carries the recording directory and a non-empty request id.
        assertEquals(app.getExternalFilesDir(null)!!.absolutePath to true, last["path"] to (last["reqId"] as String).isNotEmpty())
    }

    @Test
    fun engineErrorsReachDart() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        call("startRecordAudio")
        SpeechInput.hear("你好")
        SpeechInput.fail(1010) // over time: the last text again as final
        settle()
        call("startRecordAudio")
        SpeechInput.fail(1013)
        settle()
        SpeechInput.fail(1020) // ends the session right after the start callback, before the UI thread has run it
        call("startRecordAudio")
        // A failed start is reported with its own code, -2, and no start success.
        SpeechInput.failStart(-2)
        call("startRecordAudio")
        SpeechInput.failConnection(1020) // accepted, then the connection fails instead of starting
        call("startRecordAudio")
        // After all the errors a plain start still succeeds, giving the last onAsrStartSuccess.
        call("startRecordAudio")
        assertEquals(listOf("onAsrStartSuccess", "onAsrResult 你好 false", "onAsrResult 你好 true", "onVoiceInputOverTime",
            "onAsrStartSuccess", "onNoVoice", "onAsrStartSuccess", "onAsrEngineError 1020", "onAsrEngineError -2",
            "onAsrEngineError 1020", "onAsrStartSuccess"), events())
    }

    @Test
    fun missingMicPermission() {
        call("requestASRPermissionForAndroid")
        val asked = shadowOf(home.get()).lastRequestedPermission
        // The request asks for RECORD_AUDIO alone, with request code 999.
        assertEquals(listOf(RECORD_AUDIO) to 999, asked.requestedPermissions.toList() to asked.requestCode)
        ShadowBuild.setManufacturer("HUAWEI") // the engine answers -700: Huawei shows its description dialog
        call("startRecordAudio")
        // The same object means no new permission request was made.
        assertSame(asked, shadowOf(home.get()).lastRequestedPermission)
        ShadowBuild.setManufacturer("Xiaomi") // others ask again
        call("startRecordAudio")
        assertNotSame(asked, shadowOf(home.get()).lastRequestedPermission)
        // The first requestASRPermissionForAndroid call sends Dart nothing; each of the two starts
        // adds one event.
        assertEquals(listOf("showPermissionDescriptionDialog", "onNoMicPermission"), events())
    }

    private companion object {
        const val CHAT = "baiying.baichuan.dev/chat"
    }
}
