package app.asr

import android.content.Context
import android.media.AudioManager
import app.bridge.FocusCallback

/**
 * Audio availability checked on GainedCountdownTimer's ticks: Gained once no call or
 * communication holds the audio (mode back to normal); the callback then hears available().
 */
class FocusTracker(context: Context, var callback: FocusCallback?) {
    enum class State { Lost, Gained }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    var state = State.Lost
    internal var timer: GainedCountdownTimer? = null

    fun tick() {
        state = if (audioManager.mode == AudioManager.MODE_NORMAL) State.Gained else State.Lost
    }
}
