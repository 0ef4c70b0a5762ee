// Test hook of the speech stand-in: what the microphone hears and how the service answers. Text given
// here while no recogniser runs is kept for the next recogniser start.
package com.bytedance.speech.speechengine

import java.util.concurrent.TimeUnit

object SpeechInput {
    internal val pending = ArrayDeque<(SpeechEngine) -> Unit>()
    internal var startFailure = 0
    internal var connectionFailure = 0
    internal val synthesisFailures = ArrayDeque<Int>()

    /** Player time per character of synthesised text, in milliseconds. */
    @JvmStatic @Volatile
    var playMillisPerChar = 0L

    /** The speaker has said [text] so far: the recogniser sends it as a partial result (final on finish talking). */
    @JvmStatic
    fun hear(text: String) = feed { it.heard(text) }

    /** The microphone level (sent when the engine has enable_get_volume). */
    @JvmStatic
    fun volume(level: Float) = feed { it.volume(level) }

    /** The recognition service answers with error [code] (e.g. 1010 over time, 1013 no voice), ending the session. */
    @JvmStatic
    @JvmOverloads
    fun fail(code: Int, message: String = "error $code") = feed { it.recognitionError(code, message) }

    /** The next recogniser start directive returns [code] (besides -700 when RECORD_AUDIO is not granted). */
    @JvmStatic
    fun failStart(code: Int) = synchronized(this) { startFailure = code }

    /** The next recogniser start is accepted, then its connection fails with error [code]: no start callback, only the error and a stop. */
    @JvmStatic
    fun failConnection(code: Int) = synchronized(this) { connectionFailure = code }

    /** The next synthesis request is answered with error [code] (e.g. 3005 engine busy). */
    @JvmStatic
    fun failSynthesis(code: Int) = synchronized(this) { synthesisFailures.addLast(code) }

    /** Forgets everything given and not yet used, and the running recogniser (for a fresh test). */
    @JvmStatic
    fun reset() = synchronized(this) {
        pending.clear(); synthesisFailures.clear(); startFailure = 0; connectionFailure = 0; playMillisPerChar = 0L
        SpeechEngine.recording = null
    }

    /** Waits until the engine thread has delivered every message and timer due so far. */
    @JvmStatic
    fun settle() {
        while (true) {
            SpeechEngine.thread.submit {}.get(10, TimeUnit.SECONDS)
            if (SpeechEngine.thread.queue.isEmpty()) return
            Thread.sleep(5)
        }
    }

    private fun feed(event: (SpeechEngine) -> Unit) {
        val engine = synchronized(this) {
            SpeechEngine.recording ?: null.also { pending.addLast(event) }
        }
        engine?.let(event)
    }
}
