/*
 * A one-second CountDownTimer that advances its FocusTracker through tick(). Once the tracker's
 * state is Gained, it posts the tracker's available callback to the main handler, then cancels and
 * clears owner.timer, which must be non-null at that point.
 */
package app.asr

import android.os.CountDownTimer
import app.bridge.MainHandler

internal class GainedCountdownTimer(private val owner: FocusTracker) : CountDownTimer(1000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        owner.tick()
        if (owner.state == FocusTracker.State.Gained) {
            MainHandler.post { notifyAvailable(owner) }
            owner.timer!!.cancel()
            owner.timer = null
        }
    }

    override fun onFinish() {}

    companion object {
        private fun notifyAvailable(owner: FocusTracker) {
            owner.callback?.available()
        }
    }
}
