/*
 * Robolectric tests for AsrEngine and AsrViewModel, driven through SpeechInput's hear, volume,
 * fail and settle calls. The first test records which listener callbacks follow each start and
 * failure code. The second checks that releasing a recording sends its text as a prompt unless the
 * finger ends in the bottom cancel zone. Both prepare the speech SDK through AppBootstrap.init
 * before making an engine.
 */
package app.asr

import android.Manifest.permission.RECORD_AUDIO
import com.bytedance.speech.speechengine.SpeechInput
import android.os.Looper.getMainLooper
import app.bridge.BridgeMessageParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import startup.AppBootstrap
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AsrEngineTest {
    /**
     * A CopyOnWriteArrayList lets callbacks append from other threads while the test reads the
     * list.
     */
    private val heard = CopyOnWriteArrayList<String>()
    private val listener = object : AsrEngine.AsrListener {
        override fun onTalkingStart() { heard += "talking" }
        override fun onEngineStopped() { heard += "stopped" }
        override fun onEngineBusy() { heard += "busy" }
        override fun onVolume(volume: Float) { heard += "volume $volume" }
        override fun onResult(asrResult: String, reqId: String, recFilePath: String, isFinal: Boolean) { heard += "result $asrResult $isFinal" }
        override fun onRetry() { heard += "retry" }
        override fun onSessionEnd() { heard += "sessionEnd" }
        override fun onError(code: Int) { heard += "error $code" }
    }

    @Test
    fun listenerMapping() {
        val app = RuntimeEnvironment.getApplication()
        AppBootstrap.init(app) // prepares the speech SDK
        val engine = AsrEngine(listener)
        engine.startEngine() // no microphone permission: -700
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        engine.startEngine()
        SpeechInput.hear("你好")
        SpeechInput.volume(0.5f)
        SpeechInput.fail(1010) // over time: the last text as final, then the session ends
        SpeechInput.settle()
        engine.startEngine()
        SpeechInput.fail(1013) // no voice
        SpeechInput.settle()
        engine.startEngine()
        SpeechInput.fail(1020)
        SpeechInput.settle()
        // Makes the following startEngine be rejected with code -2.
        SpeechInput.failStart(-2)
        engine.startEngine()
        SpeechInput.failConnection(1020) // accepted, then the connection fails before the started callback
        // This start comes while the failed one is still open, and it adds nothing to the list.
        engine.startEngine()
        SpeechInput.settle()
        engine.startEngine() // that start is over: a new one runs
        SpeechInput.settle()
        // The expected list, run by run: no permission gives busy only. 1010 repeats the last text
        // as final, then gives sessionEnd and stopped. 1013 gives retry, and 1020 gives an error
        // then stopped. The rejected start (-2) gives an error with no stopped. The failed
        // connection gives error 1020 and stopped with no talking, and the final start gives
        // talking.
        assertEquals(listOf("busy", "talking", "result 你好 false", "volume 0.5", "result 你好 true", "sessionEnd", "stopped",
            "talking", "retry", "stopped", "talking", "error 1020", "stopped", "error -2", "error 1020", "stopped", "talking"), heard)
    }

    @Test
    fun releaseSubmitsUnlessInTheCancelZone() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.environment", "Custom")
            .putString("flutter.customBCHost", "http://127.0.0.1:9/").commit() // the recording upload fails here
        AppBootstrap.init(app)
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val vm = AsrViewModel()
        val prompts = mutableListOf<String>()
        vm.recognizedText.observeForever { prompts += it }
        for ((text, y) in listOf("你好" to 10f, "算了" to 1e6f)) { // high on the screen, then in the bottom cancel zone
            vm.startRecording()
            SpeechInput.hear(text)
            SpeechInput.settle()
            vm.onTouchEvent(0f, y, TouchAction.ACTION_MOVE)
            vm.onTouchEvent(0f, y, TouchAction.ACTION_UP)
            SpeechInput.settle()
            // Runs posted main-thread work so each round's prompt reaches recognizedText before
            // the next round starts.
            shadowOf(getMainLooper()).idle()
        }
        // Only the first round sends a prompt, even though its recording upload to the unreachable
        // custom host fails; the round released in the cancel zone sends none.
        assertEquals(1, prompts.size)
        // The prompt carries the chatcmpl:prompt marker and the URL-encoded text.
        assertTrue(prompts[0].contains("chatcmpl:prompt") && prompts[0].contains(BridgeMessageParser.urlEncode("你好")))
    }
}
