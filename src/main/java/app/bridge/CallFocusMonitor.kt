/*
 * Merges audio focus and phone call state into one signal for FocusCallback: available() only
 * while focus is GAIN and the call is idle, otherwise onFocusLost(). start requests focus unless
 * skipAudioFocus is set and, with READ_PHONE_STATE granted, registers a call listener whose type
 * depends on the API level. Each change updates a field and posts notifyCallback to MainHandler,
 * so the callback runs there, not on the reporting thread. start and stop work as a pair on one
 * instance, and a repeated start without a stop is ignored.
 */
package app.bridge

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 电话会话状态监听器。
 *
 * 监听音频焦点变化和电话状态变化，并通过 FocusCallback 返回当前是否可用。
 */

/**
 * [skipAudioFocus] 是否跳过音频焦点监听（仅监听电话状态）
 */
class CallFocusMonitor(
    private val callback: FocusCallback,
    private val skipAudioFocus: Boolean
) {
    /**
     * getAndSet lets only the first start act, and stop acts only after a start.
     */
    private val started = AtomicBoolean(false)
    /**
     * Both states begin at their available values and nothing is posted at start, so the callback
     * hears only later changes.
     */
    private var focusState = AudioManager.AUDIOFOCUS_GAIN
    private var callState = TelephonyManager.CALL_STATE_IDLE
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Typed Any because each listener class exists only on its API level; one instance is kept so
     * stop unregisters exactly what start registered.
     */
    private val callStateListener: Any =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                /**
                 * 响应通话状态改变。
                 *
                 * @param state 当前通话状态。
                 */
                override fun onCallStateChanged(state: Int) = dispatchCallState(this@CallFocusMonitor,state)
            }
        } else {
            @Suppress("DEPRECATION")
            object : PhoneStateListener() {
                /**
                 * 响应旧版电话状态回调。
                 *
                 * @param state 当前通话状态。
                 * @param incomingNumber 来电号码，未使用。
                 */
                override fun onCallStateChanged(state: Int, incomingNumber: String?) =
                    dispatchCallState(this@CallFocusMonitor,state)
            }
        }

    /**
     * 开始监听。
     *
     * @param context 应用上下文。
     */
    fun start(context: Context) {
        if (started.getAndSet(true)) return

        if (!skipAudioFocus) {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val req = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener { focusChange ->
                    onAudioFocusChange(this, focusChange)
                }
                .build()
            audioFocusRequest = req
            // The grant result isn't read, so focusState stays GAIN until the listener reports
            // otherwise.
            am.requestAudioFocus(req)
        }


        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Without READ_PHONE_STATE only audio focus is watched, and started stays true.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        )
            return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The executor runs each callback on whatever thread delivers it; the notification is
            // then handed to MainHandler.
            tm.registerTelephonyCallback(
                Executor { r -> runSafely(r) },
                callStateListener as TelephonyCallback
            )
        } else {
            @Suppress("DEPRECATION")
            tm.listen(callStateListener as PhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    /**
     * 更新当前通话状态。
     *
     * @param state 当前通话状态。
     */
    private fun setCallState(state: Int) {
        callState = state
        // Posting rather than calling directly keeps delivery on MainHandler for both the call
        // source and the focus source.
        postStateUpdate()
    }

    /**
     * 通过任务调度通知回调。
     */
    private fun postStateUpdate() = MainHandler.post { notifyFocusState(this) }

    /**
     * 根据音频焦点和通话状态回调可用性。
     */
    private fun notifyCallback() {
        // Any focus code other than GAIN, such as a transient loss, counts as lost, and so does
        // any non-idle call: GAIN with CALL_STATE_RINGING reports onFocusLost().
        if (focusState == AudioManager.AUDIOFOCUS_GAIN && callState == TelephonyManager.CALL_STATE_IDLE)
            callback.available()
        else
            callback.onFocusLost()
    }

    /**
     * 停止监听。
     *
     * @param context 应用上下文。
     */
    fun stop(context: Context) {
        if (!started.getAndSet(false)) return

        if (!skipAudioFocus) {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Abandons the same request object that start saved.
            audioFocusRequest?.let(am::abandonAudioFocusRequest)
        }

        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            tm.unregisterTelephonyCallback(callStateListener as TelephonyCallback)
        } else {
            @Suppress("DEPRECATION")
            tm.listen(callStateListener as PhoneStateListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    /**
     * These helpers take the monitor explicitly, and the listener objects reach the outer instance
     * through this@CallFocusMonitor.
     */
    private companion object {
        /**
         * 执行回调（为空时忽略）。
         *
         * @param r 需要执行的回调。
         */
        private inline fun runSafely(r: Runnable?) {
            // A null runnable is skipped. Otherwise it runs inline on the delivering thread.
            r?.run()
        }

        /**
         * 通知监听器当前可用性。
         *
         * @param monitor 接收回调的监听器对象。
         */
        private fun notifyFocusState(monitor: CallFocusMonitor) = monitor.notifyCallback()

        /**
         * 响应音频焦点变化。
         *
         * @param monitor 接收回调的监听器对象。
         * @param focusChange 新的音频焦点。
         */
        private fun onAudioFocusChange(
            monitor: CallFocusMonitor,
            focusChange: Int
        ) {
            // Stores the raw code, so notifyCallback compares whatever value is current when the
            // posted task runs.
            monitor.focusState = focusChange
            monitor.postStateUpdate()
        }

        /**
         * 将通话状态分发到监听器。
         *
         * @param monitor 接收回调的监听器对象。
         * @param state 当前通话状态。
         */
        private fun dispatchCallState(
            monitor: CallFocusMonitor,
            state: Int
        ) = monitor.setCallState(state)
    }
}
