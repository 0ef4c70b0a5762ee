/*
 * Drives the text-to-speech client through the chat channel and checks the callbacks Dart hears,
 * the foreground service and audio focus. The engine plays on its own thread, so expect polls
 * events beside the main looper for up to ten seconds instead of idling once. events keeps only
 * chat calls and cuts a string argument at its first dot, so an error message compares by its
 * prefix. Each test starts from a reset engine and a fresh home page, with received cleared.
 */
package com.renvoro.baiying.speech

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper.getMainLooper
import com.bytedance.speech.speechengine.SpeechInput
import com.idlefish.flutterboost.FlutterBoost
import com.renvoro.baiying.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TtsClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dart get() = FlutterBoost.instance().engine.dartExecutor.dartEnd
    private val audio get() = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
    private val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java))

    @Before
    fun openHomePage() {
        SpeechInput.reset()
        SpeechInput.playMillisPerChar = 100 // slow enough to see each text playing
        dart.invokeHost("baiying.baichuan.dev/app", "initAppSDK", null) // prepares the speech SDK
        dart.onMethod(CHAT) { _, _ -> null }
        home.setup()
        shadowOf(getMainLooper()).idle()
        dart.received.clear()
    }

    private fun call(method: String, args: Any? = null) = dart.invokeHost(CHAT, method, args)

    private fun events() = dart.received.filter { it.channel == CHAT }
        .map { "${it.method} ${(it.arguments as? String)?.substringBefore('.') ?: it.arguments}".trim() }

    /** Runs the main looper beside the engine thread until Dart has heard [expected]. */
    private fun expect(vararg expected: String) {
        val end = System.currentTimeMillis() + 10_000
        // Polls until the list matches exactly; an extra or missing event runs out the ten seconds
        // and then fails on the assertEquals.
        while (events() != expected.toList() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            // Short sleeps let the engine thread progress between looper passes.
            Thread.sleep(2)
        }
        assertEquals(expected.toList(), events())
    }

    @Test
    fun readsTheListToTheEnd() {
        call("ttsPlay", listOf("第一句", "", "第三句")) // the empty text is skipped
        // Playing starts ForegroundService, and destroying the home page stops it.
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Three texts are given and two are played, so index changes stop at 1.
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0", "onTTSPlayIndexChange 1", "onTTSPlayComplete", "onTTSEngineStop")
        home.destroy()
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun pauseAndResume() {
        call("pausePlay") // nothing plays: the engine refuses, Dart hears nothing
        call("ttsPlay", listOf("一句话"))
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0")
        call("pausePlay")
        SpeechInput.settle() // the play time runs out while paused
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0", "onTTSPause")
        call("resumePlay")
        // Resuming plays the one text to its end.
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0", "onTTSPause", "onTTSResume", "onTTSPlayComplete", "onTTSEngineStop")
    }

    @Test
    fun stopClearsTheList() {
        call("stopSynthesis") // not running: reported stopped at once
        call("ttsPlay", listOf("第一句", "第二句"))
        // The earlier stop's onTTSEngineStop comes first in the list.
        expect("onTTSEngineStop", "onTTSEngineStart", "onTTSPlayIndexChange 0")
        call("stopSynthesis")
        expect("onTTSEngineStop", "onTTSEngineStart", "onTTSPlayIndexChange 0", "onTTSEngineStop")
        dart.received.clear()
        call("ttsPlay", listOf("新的一句")) // the second text is gone with the old list
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0", "onTTSPlayComplete", "onTTSEngineStop")
    }

    @Test
    fun synthesisErrorsAreRetried() {
        repeat(12) { SpeechInput.failSynthesis(3005) } // busy: retried without limit
        repeat(10) { SpeechInput.failSynthesis(3010) } // others: up to 10 times
        call("ttsPlay", listOf("第一句"))
        // Twelve busy failures and ten others still let the first text play to the end.
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0", "onTTSPlayComplete", "onTTSEngineStop")
        dart.received.clear()
        repeat(11) { SpeechInput.failSynthesis(3010) }
        call("ttsPlay", listOf("第二句"))
        // An eleventh failure exceeds the limit: the error names 10 retries, and the engine stops
        // with no index change.
        expect("onTTSEngineStart", "onTTSEngineError retry times = 10", "onTTSEngineStop")
    }

    @Test
    fun audioFocus() {
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        call("ttsPlay", listOf("没有焦点")) // kept in the list, not started
        SpeechInput.settle()
        shadowOf(getMainLooper()).idle()
        // Without focus nothing starts, so Dart hears nothing.
        assertEquals(listOf<String>(), events())
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        call("ttsPlay", listOf("有焦点"))
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0")
        // The listener passed with the last focus request is called directly to drive the loss and
        // the regain.
        val focus = audio.lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        // A transient loss pauses and the gain resumes; the list holds both texts, so play
        // continues to index 1.
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0", "onTTSPause", "onTTSResume", "onTTSPlayIndexChange 1",
            "onTTSPlayComplete", "onTTSEngineStop")
    }

    @Test
    fun uninitWhileReadingGivesBackTheFocus() {
        val client = TTSClient(home.get(), home.get()) // no stop first: the destroyed engine sends no stop callback
        client.ttsPlay(listOf("一句话"))
        expect("onTTSEngineStart", "onTTSPlayIndexChange 0")
        client.uninitEngine()
        // uninitEngine abandons focus with the same listener it requested focus with.
        assertSame(audio.lastAudioFocusRequest.listener, audio.lastAbandonedAudioFocusListener)
    }

    private companion object {
        const val CHAT = "baiying.baichuan.dev/chat"
    }
}
