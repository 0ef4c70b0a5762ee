/*
 * Drives a press-and-hold voice input screen. Touch events choose between submitting and
 * cancelling, a 60-second countdown runs beside the recording, and an engine listener turns speech
 * callbacks into LiveData updates. Reading `recorder` builds the engine lazily, and onCleared
 * releases it only if it was built. A final non-empty result is posted through recognizedText as a
 * dispatch script for a web view to run, and the recorded WAV file is uploaded. Listener callbacks
 * use postValue, while onTouchEvent sets values directly and so must run on the main thread.
 */
package app.asr

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.bridge.BridgeMessageParser
import app.bridge.DeviceInfo
import app.bridge.LogUtil
import app.bridge.ScreenUtils
import app.bridge.ToastUtils
import app.bridge.WebViewJsBridge
import app.network.UploadManager
import com.google.gson.Gson
import analytics.Analytics
import java.io.File
import java.util.Timer
import java.util.TimerTask

class AsrViewModel : ViewModel() {

    companion object {
        /**
         * Start value of the countdown in seconds; startCountdown resets countdownSeconds to this
         * on every start.
         */
        private const val COUNTDOWN_DURATION_SECONDS = 60
    }

    /**
     * Building the engine sets `engineCreated`, so onCleared only stops and releases an engine that
     * was actually created. Reading `recorder` anywhere creates it.
     */
    private val recorder by lazy(LazyThreadSafetyMode.NONE) {
        engineCreated = true
        AsrEngine(RecorderListener())
    }
    private val _recordingActive = MutableLiveData<Boolean>()
    val recordingActive: LiveData<Boolean>
        get() = _recordingActive
    private val _listening = MutableLiveData(false)
    val listening: LiveData<Boolean>
        get() = _listening
    private val _speaking = MutableLiveData(false)
    val speaking: LiveData<Boolean>
        get() = _speaking
    private val _volumeLevel = MutableLiveData<Float>()
    val volumeLevel: LiveData<Float>
        get() = _volumeLevel
    private val resultLiveData = MutableLiveData<AsrModel>()
    private val _inputEnabled = MutableLiveData(true)
    val inputEnabled: LiveData<Boolean>
        get() = _inputEnabled
    private val _recognizedText = MutableLiveData<String>()
    val recognizedText: LiveData<String>
        get() = _recognizedText

    private var engineCreated = false
    /**
     * Text of the last accepted result, used to drop repeated partial results; onEngineStopped
     * clears it between sessions.
     */
    private var lastText = ""

    private var countdownTimer: Timer? = null
    private val _countdownWarning = MutableLiveData(false)
    val countdownWarning: LiveData<Boolean>
        get() = _countdownWarning
    /**
     * Decremented on the Timer's background thread once per second and clamped so it reads 1 at
     * the lowest after a countdown has run.
     */
    private var countdownSeconds = COUNTDOWN_DURATION_SECONDS
    val remainingSeconds: Int
        get() = countdownSeconds
    /**
     * One AsrModel is mutated and posted for every accepted result instead of a new instance each
     * time.
     */
    private val currentResult = AsrModel("", "", "", false)

    /**
     * inputEnabled doubles as "finger outside the cancel zone": true means release submits, false
     * means release cancels.
     */
    fun onTouchEvent(x: Float, y: Float, action: TouchAction) {
        when (action) {
            TouchAction.ACTION_MOVE -> {
                val isCancel = isInCancelZone(y)
                // Equality here means the zone state just flipped: if inputEnabled is true and the
                // finger enters the zone (isCancel true), it becomes false and the device vibrates
                // once. It vibrates only on crossings, not on every move.
                if (inputEnabled.value == isCancel) {
                    _inputEnabled.value = !isCancel
                    DeviceInfo.vibrate()
                }
            }

            TouchAction.ACTION_UP -> {
                val isCancel = !_inputEnabled.value!!
                LogUtil.log("ASRViewModel", "onTouchEvent: isCancel: $isCancel")
                if (isCancel) {
                    cancelRecording()
                    Analytics.trackEvent("voice_page", "cancel")
                } else {
                    stopRecording()
                    Analytics.trackEvent("voice_page", "submit")
                }
                // Reset for the next press, so a later release outside the zone is not read as a
                // cancel.
                _inputEnabled.value = true
            }
        }
    }

    /**
     * The value carried by recognizedText is a JavaScript dispatch script for the given event name
     * and JSON, not the recognized text itself.
     */
    private fun emitEvent(method: String, json: String) {
        val script = WebViewJsBridge.buildDispatchScript(method, json)
        _recognizedText.postValue(script)
    }

    /**
     * The path is the engine's recording directory plus rec_<reqId>.wav. The local file is deleted
     * in both the success and the error callback.
     */
    private fun uploadRecording(asrModel: AsrModel) {
        val fileName = "rec_${asrModel.reqId}.wav"
        val destFilePath = "${asrModel.recFilePath}/$fileName"
        UploadManager.uploadSpeech(
            asrModel.reqId, destFilePath, fileName, {}, {
                LogUtil.log("uploadvoice", "success: $it")
                deleteFile(destFilePath)
            }, { errorCode, errorMsg ->
                deleteFile(destFilePath)
                LogUtil.log("uploadvoice", "error: $errorCode, $errorMsg")
            }
        )
    }

    private fun deleteFile(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Empty results produce no event and no upload. The text is URL-encoded before Gson serializes
     * the map.
     */
    private fun submitResult(asrModel: AsrModel) {
        if (asrModel.asrResult.isEmpty()) return
        val asrModelMap = mapOf(
            "text" to BridgeMessageParser.urlEncode(asrModel.asrResult),
            "type" to "voice",
            "asr_req_id" to asrModel.reqId
        )
        val json = Gson().toJson(asrModelMap)
        emitEvent("chatcmpl:prompt", json)
        uploadRecording(asrModel)
        LogUtil.log("uploadvoice", "path: ${asrModel.recFilePath}, reqid: ${asrModel.reqId}")
    }

    /**
     * The countdown starts before the engine. The first access to `recorder` here creates the
     * engine.
     */
    fun startRecording() {
        startCountdown()
        recorder.startEngine()
    }

    /**
     * The previous timer is cancelled first, so only one countdown runs. Ticks start after 1 s and
     * repeat every 1 s: from 60, the 50th tick reaches 10 and posts the warning. At 0 the task
     * cancels itself and the value is clamped to 1.
     */
    private fun startCountdown() {
        countdownTimer?.cancel()
        countdownSeconds = COUNTDOWN_DURATION_SECONDS
        countdownTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    countdownSeconds--
                    if (countdownSeconds <= 0) {
                        // This cancels only the TimerTask. The Timer's thread ends when
                        // countdownTimer.cancel() is called in stopCountdown or startCountdown.
                        cancel()
                    }
                    if (countdownSeconds < 1) {
                        countdownSeconds = 1
                    }
                    if (countdownSeconds <= 10) {
                        _countdownWarning.postValue(true)
                    }
                }
            }, 1000, 1000)
        }
    }

    /**
     * Cancelling stops the engine with stopEngineAsync. stopRecording instead calls finishTalking,
     * so any final result still arrives through onResult.
     */
    private fun cancelRecording() {
        stopCountdown()
        recorder.stopEngineAsync()
        _recordingActive.postValue(false)
    }

    fun stopCountdown() {
        countdownTimer?.cancel()
    }

    fun stopRecording() {
        stopCountdown()
        recorder.finishTalking()
        _recordingActive.postValue(false)
    }

    /**
     * 判断手指Y坐标是否落在屏幕底部 70dp 的范围内
     */
    fun isInCancelZone(y: Float): Boolean {
        // Example: a 2000 px screen with 70 dp equal to 210 px puts any y above 1790 in the zone.
        // y must use the same coordinate space as getScreenHeight.
        val screenHeight = ScreenUtils.getScreenHeight()
        val cancelZoneHeight = ScreenUtils.dpToPx(70f)
        return y > screenHeight - cancelZoneHeight
    }

    /**
     * Inner class, so engine callbacks write straight into this view model's LiveData and fields.
     */
    private inner class RecorderListener : AsrEngine.AsrListener {

        override fun onTalkingStart() {
            _recordingActive.postValue(true)
            _speaking.postValue(true)
            ScreenUtils.setKeepScreenOn(true)
        }

        override fun onVolume(volume: Float) {
            _volumeLevel.postValue(volume)
        }

        override fun onResult(resultText: String, requestId: String, recFilePath: String, isFinal: Boolean) {
            LogUtil.log("ASRViewModel", "onAsrResult: $resultText, isFinal: $isFinal")

            // A partial result is dropped when its text equals the previous one, but a final
            // result always passes. For "hi", "hi", then a final "hi", the first is accepted, the
            // second dropped, and the final one accepted and submitted.
            if (lastText != resultText || isFinal) {
                currentResult.asrResult = resultText
                currentResult.reqId = requestId
                currentResult.recFilePath = recFilePath
                currentResult.isFinal = isFinal
                resultLiveData.postValue(currentResult)

                lastText = resultText
                if (isFinal) {
                    _recordingActive.postValue(false)
                    ScreenUtils.setKeepScreenOn(false)
                    submitResult(currentResult)
                }
            }
        }

        override fun onRetry() {
            ToastUtils.show("未识别到文字")
        }

        /**
         * Clearing lastText keeps the next session's first partial result from being dropped when
         * it matches the previous session's last text.
         */
        override fun onEngineStopped() {
            lastText = ""
            stopCountdown()
            _recordingActive.postValue(false)
            ScreenUtils.setKeepScreenOn(false)
        }

        override fun onEngineBusy() {
            _listening.postValue(true)
        }

        override fun onError(errorCode: Int) {
            LogUtil.log("ASRViewModel", "onAsrEngineError: $errorCode")
        }

        override fun onSessionEnd() {
        }

    }

    /**
     * The guard keeps cleanup from creating an engine just to release it, since any read of
     * `recorder` builds one.
     */
    override fun onCleared() {
        stopCountdown()
        if (engineCreated) {
            recorder.stopEngineAsync()
            recorder.releaseEngine()
        }
        super.onCleared()
    }
}
