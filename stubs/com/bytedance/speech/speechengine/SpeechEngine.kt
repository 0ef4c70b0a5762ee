// Stand-in for the Volcengine speech SDK's SpeechEngine (not served): a recogniser ("asr") or a
// synthesiser with player ("tts") that answers directives with the SDK's message codes on the
// engine thread. The recogniser hears what SpeechInput is given; the synthesiser makes silent PCM.
package com.bytedance.speech.speechengine

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class SpeechEngine internal constructor() {
    interface SpeechListener {
        fun onSpeechMessage(type: Int, data: ByteArray?, len: Int)
    }

    private val options = HashMap<String, Any>()
    private var created = false
    private var initialised = false
    private var context: Context? = null
    private var listener: SpeechListener? = null
    private var session = 0
    private var started = false
    private var reqId = ""
    private var heardText = ""
    private var paused = false
    private var playing = false
    private var heldFinish: String? = null
    private val playQueue = ArrayDeque<Pair<String, Int>>()

    /**
     * A fixed string here, where the real engine reports its SDK version.
     */
    val version: String get() = "speech-engine stand-in"

    fun createEngine() { created = true }

    fun setContext(context: Context) { this.context = context.applicationContext }

    @Synchronized fun setOptionString(key: String, value: String) { options[key] = value }
    @Synchronized fun setOptionInt(key: String, value: Int) { options[key] = value }
    @Synchronized fun setOptionBoolean(key: String, value: Boolean) { options[key] = value }

    @Synchronized
    fun initEngine(): Int {
        if (!created || SpeechEngineGenerator.appContext == null) return ERR_NOT_PREPARED
        if (options["engine_name"] != ASR && options["engine_name"] != TTS) return ERR_BAD_OPTION
        initialised = true
        return 0
    }

    @Synchronized
    fun setListener(listener: SpeechListener?) { this.listener = listener }

    @Synchronized
    fun destroyEngine() {
        endSession(notify = false)
        created = false; initialised = false; listener = null
    }

    fun sendDirective(directive: Int, data: String): Int {
        if (!initialised) return ERR_NOT_PREPARED
        return when (directive) {
            DIRECTIVE_START_ENGINE -> start()
            DIRECTIVE_SYNC_STOP_ENGINE, DIRECTIVE_STOP_ENGINE -> synchronized(this) { endSession(notify = true); 0 }
            DIRECTIVE_FINISH_TALKING -> finishTalking()
            DIRECTIVE_SYNTHESIS -> synthesise()
            DIRECTIVE_PAUSE_PLAYER -> synchronized(this) { if (!started || isAsr) ERR_STATE else { paused = true; 0 } }
            DIRECTIVE_RESUME_PLAYER -> resume()
            else -> ERR_BAD_OPTION
        }
    }

    private val isAsr get() = options["engine_name"] == ASR

    private fun start(): Int {
        val events = synchronized(this) {
            if (started) return ERR_STATE
            if (isAsr) {
                val failure = synchronized(SpeechInput) { SpeechInput.startFailure.also { SpeechInput.startFailure = 0 } }
                if (failure != 0) return failure
                val ctx = context ?: SpeechEngineGenerator.appContext!!
                if (ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return ERR_RECORDER
                }
                val lost = synchronized(SpeechInput) { SpeechInput.connectionFailure.also { SpeechInput.connectionFailure = 0 } }
                if (lost != 0) {
                    emit(MESSAGE_ERROR, errorJson(lost, "connection failed"))
                    emit(MESSAGE_ENGINE_STOP, "")
                    return 0
                }
            }
            started = true; paused = false; session++
            reqId = UUID.randomUUID().toString(); heardText = ""
            emit(MESSAGE_ENGINE_START, "")
            if (!isAsr) return 0
            synchronized(SpeechInput) {
                recording = this
                SpeechInput.pending.toList().also { SpeechInput.pending.clear() }
            }
        }
        events.forEach { it(this) }
        return 0
    }

    /** Ends the running session; the engine then reports that it stopped. */
    private fun endSession(notify: Boolean) {
        if (!started) return
        started = false; playing = false; heldFinish = null; session++
        playQueue.clear()
        synchronized(SpeechInput) { if (recording === this) recording = null }
        if (notify) emit(MESSAGE_ENGINE_STOP, "")
    }

    @Synchronized
    private fun finishTalking(): Int {
        if (!started || !isAsr) return ERR_STATE
        emit(MESSAGE_ASR_FINAL, resultJson(heardText))
        endSession(notify = true)
        return 0
    }

    @Synchronized
    internal fun heard(text: String) {
        if (!started) return
        heardText = text
        emit(MESSAGE_ASR_PARTIAL, resultJson(text))
    }

    @Synchronized
    internal fun volume(level: Float) {
        if (started && options["enable_get_volume"] == true) emit(MESSAGE_VOLUME, level.toString())
    }

    @Synchronized
    internal fun recognitionError(code: Int, message: String) {
        if (!started) return
        emit(MESSAGE_ERROR, errorJson(code, message))
        endSession(notify = true)
    }

    @Synchronized
    private fun synthesise(): Int {
        if (!started || isAsr) return ERR_STATE
        val text = options["tts_text"] as? String ?: return ERR_BAD_OPTION
        val id = UUID.randomUUID().toString()
        val failure = synchronized(SpeechInput) { SpeechInput.synthesisFailures.removeFirstOrNull() }
        if (failure != null) {
            reqId = id
            emit(MESSAGE_ERROR, errorJson(failure, "synthesis failed"))
            return 0
        }
        emit(MESSAGE_TTS_SYNTHESIS_BEGIN, id)
        emit(MESSAGE_TTS_AUDIO_DATA, ByteArray(text.length * PCM_BYTES_PER_CHAR))
        emit(MESSAGE_TTS_SYNTHESIS_END, id)
        if (options["tts_enable_player"] == true) {
            playQueue.addLast(id to text.length)
            playNext()
        }
        return 0
    }

    private fun playNext() {
        if (!started || paused || playing) return
        val (id, length) = playQueue.removeFirstOrNull() ?: return
        playing = true
        emit(MESSAGE_TTS_START_PLAYING, id)
        val current = session
        // Playback is only a timer of playMillisPerChar per character. Nothing reaches an audio
        // device, unlike the real player.
        thread.schedule({ finishPlaying(current, id) }, SpeechInput.playMillisPerChar * length, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    private fun finishPlaying(forSession: Int, id: String) {
        if (forSession != session) return
        if (paused) { heldFinish = id; return }
        playing = false
        emit(MESSAGE_TTS_FINISH_PLAYING, id)
        playNext()
    }

    @Synchronized
    private fun resume(): Int {
        if (!started || isAsr) return ERR_STATE
        paused = false
        val held = heldFinish
        heldFinish = null
        if (held != null) finishPlaying(session, held) else playNext()
        return 0
    }

    private fun resultJson(text: String) = JSONObject()
        .put("reqid", reqId)
        .put("result", JSONArray().put(JSONObject().put("text", text)))
        .toString()

    private fun errorJson(code: Int, message: String) =
        JSONObject().put("err_code", code).put("err_msg", message).put("reqid", reqId).toString()

    private fun emit(type: Int, data: String) = emit(type, data.toByteArray())

    private fun emit(type: Int, data: ByteArray) {
        val target = listener ?: return
        thread.execute { target.onSpeechMessage(type, data, data.size) }
    }

    companion object {
        internal val thread = ScheduledThreadPoolExecutor(1) { Thread(it, "speech-engine").apply { isDaemon = true } }

        /** The recogniser whose session is running: it hears what SpeechInput is given. */
        internal var recording: SpeechEngine? = null

        private const val ASR = "asr"
        private const val TTS = "tts"
        private const val PCM_BYTES_PER_CHAR = 320

        private const val DIRECTIVE_START_ENGINE = 1000
        private const val DIRECTIVE_STOP_ENGINE = 1001
        private const val DIRECTIVE_FINISH_TALKING = 1100
        private const val DIRECTIVE_SYNTHESIS = 1400
        private const val DIRECTIVE_PAUSE_PLAYER = 1500
        private const val DIRECTIVE_RESUME_PLAYER = 1501
        private const val DIRECTIVE_SYNC_STOP_ENGINE = 2001

        private const val MESSAGE_ENGINE_START = 1001
        private const val MESSAGE_ENGINE_STOP = 1002
        private const val MESSAGE_ERROR = 1003
        private const val MESSAGE_ASR_PARTIAL = 1201
        private const val MESSAGE_ASR_FINAL = 1204
        private const val MESSAGE_TTS_AUDIO_DATA = 1400
        private const val MESSAGE_TTS_START_PLAYING = 1401
        private const val MESSAGE_TTS_FINISH_PLAYING = 1402
        private const val MESSAGE_TTS_SYNTHESIS_BEGIN = 1403
        private const val MESSAGE_TTS_SYNTHESIS_END = 1404
        private const val MESSAGE_VOLUME = 1600

        private const val ERR_NOT_PREPARED = -1
        private const val ERR_BAD_OPTION = -2
        private const val ERR_STATE = -3
        private const val ERR_RECORDER = -700
    }
}
