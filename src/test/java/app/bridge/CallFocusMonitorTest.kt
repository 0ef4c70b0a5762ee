/*
 * Checks that CallFocusMonitor reports available only while it holds audio focus and the phone is
 * idle. It reports lost on any transient focus loss and on each non-idle call state. The test also
 * checks that repeated start and stop calls change nothing, and that stop abandons the same focus
 * request and stops reacting to calls.
 */
package app.bridge

import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.media.AudioManager
import android.os.Looper.getMainLooper
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallFocusMonitorTest {
    @Test
    fun availableOnlyWithFocusAndIdlePhone() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        val phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        val seen = mutableListOf<String>()
        val monitor = CallFocusMonitor(object : FocusCallback {
            override fun onFocusLost() { seen += "lost" }
            override fun available() { seen += "available" }
        }, false)
        // Each step drains the main looper so callbacks posted there are recorded before the next
        // step.
        fun change(step: () -> Unit) = step().also { shadowOf(getMainLooper()).idle() }
        change { monitor.start(app) } // the phone reports its idle state on registration
        val request = audio.lastAudioFocusRequest
        monitor.start(app) // a second start registers nothing more
        assertSame(request, audio.lastAudioFocusRequest)
        val focus = request.listener
        change { focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) }
        change { focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN) }
        change { phone.setCallState(TelephonyManager.CALL_STATE_RINGING) }
        change { phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK) }
        change { phone.setCallState(TelephonyManager.CALL_STATE_IDLE) }
        change { focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) }
        // Trace: the idle state at start gives available, the transient loss gives lost, and the
        // gain gives available. Ringing gives lost, off-hook gives lost again, idle gives
        // available, and the can-duck loss gives lost.
        assertEquals(listOf("available", "lost", "available", "lost", "lost", "available", "lost"), seen)
        monitor.stop(app)
        monitor.stop(app)
        assertSame(request.audioFocusRequest, audio.lastAbandonedAudioFocusRequest)
        change { phone.setCallState(TelephonyManager.CALL_STATE_RINGING) }
        // After stop, a ringing call is no longer reported.
        assertEquals(7, seen.size)
    }
}
