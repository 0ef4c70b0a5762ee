/*
 * Wraps a speech SDK engine for streaming speech recognition from the microphone. The constructor
 * creates and configures the engine once. startEngine, finishTalking and stopEngineAsync send
 * directives, and the SDK reports back through onSpeechMessage. Callback codes are routed to
 * private handlers that update the startPending and engineActive flags and forward events to the
 * AsrListener. Partial and final text is parsed from JSON, and the latest text and request id are
 * kept so that an error which ends the session can still deliver a final result.
 */
package app.asr

import android.Manifest
import android.os.Environment
import app.bridge.CrashLogger
import app.log.Logger
import com.renvoro.baiying.BCApplication
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import org.json.JSONException
import org.json.JSONObject

/**
 * Lifecycle flags: startPending is true from a start request until the started or stopped callback,
 * busy or failure, and engineActive is true from the started callback until the stopped callback.
 */
class AsrEngine(private val onAsrListener: AsrListener) : SpeechEngine.SpeechListener {
    /**
     * Created in initEngine and set to null by releaseEngine; startEngine dereferences it with !!,
     * so startEngine needs an engine that has not been released.
     */
    private var engine: SpeechEngine? = null
    private var engineActive = false
    private var startPending = false  // 是否已发送了start指令
    val requiredPermissions = listOf(Manifest.permission.RECORD_AUDIO)
    /**
     * Empty when external storage is not mounted or the directory can't be obtained or created; in
     * that case no recording path is set and listeners receive an empty recFilePath.
     */
    private var debugPath = ""

    private var lastStartMillis = -1L
    /**
     * Holds the latest non-empty recognized text and its request id, which are cleared on each
     * startEngine and replayed as a final result when error 1010 arrives.
     */
    private var lastResult = ""
    private var lastReqId = ""

    init {
        initEngine()
    }


    /**
     * 手动结束说话
     */
    fun finishTalking() {
        // The directive is sent only after the started callback has set engineActive; earlier
        // calls are ignored.
        if (!engineActive) return
        Logger.d("speech_asr", "finishTalking: 输入完成 = Directive: DIRECTIVE_FINISH_TALKING")
        engine?.sendDirective(1100, "")
    }

    /**
     * Returns the absolute path of the app-specific external files directory, creating it if
     * missing. It returns an empty string when storage isn't mounted, the directory is unavailable
     * or mkdirs fails.
     */
    private fun getDebugPath(): String {
        val state = Environment.getExternalStorageState()
        // 判断是否可读写
        if (Environment.MEDIA_MOUNTED == state) {
            Logger.i("speech_asr", "External storage can be read and write.")
        } else {
            Logger.e("speech_asr", "External storage can't write.")
            return ""
        }
        val baseDebugPath = BCApplication.getInstance().getExternalFilesDir(null) ?: return ""
        if (!baseDebugPath.exists()) {
            // 当目录不存在的时候创建
            if (!baseDebugPath.mkdirs()) {
                Logger.e("speech_asr", "Failed to create debug path.")
                return ""
            }
            Logger.i("speech_asr", "Create debug path successfully.")
        }
        return baseDebugPath.absolutePath
    }

    /**
     * 初始化引擎
     */
    private fun initEngine() {
        // Reached only from init, where engineActive is still false, so configuration always
        // proceeds here.
        if (engineActive) return
        if (engine == null) {
            Logger.d("speech_asr", "创建引擎.")
            // 初始化engine，创建引擎实例
            engine = SpeechEngineGenerator.getInstance()
            engine!!.createEngine()
            engine!!.setContext(BCApplication.getInstance())
        }

        // 设置调试参数
        debugPath = getDebugPath()
        Logger.d("speech_asr", "当前调试路径：$debugPath")
        Logger.i("speech_asr", "SDK 版本号: ${engine?.version}")

        Logger.d("speech_asr", "配置初始化参数.")
        Logger.d("speech_asr", "引擎初始化.")
        engine?.setOptionString("engine_name", "asr")
        // UID
        engine?.setOptionString("uid", "YOUR UID")
        // DeviceID
        engine?.setOptionString("device_id", "device id")

        // 设置日志配置
        // 日志等级
        engine?.setOptionString(
            "log_level", "TRACE"
        )
        // 调试路径
        engine?.setOptionString("debug_path", debugPath)


        // 设置appid,token,资源等信息
        engine?.setOptionString("appid", "YOUR_APP_ID")
        engine?.setOptionString("token", "Bearer;YOUR_TOKEN")
        engine?.setOptionString("asr_address", "wss://openspeech.bytedance.com")
        engine?.setOptionString("asr_uri", "/api/v2/asr")
        engine?.setOptionString("asr_cluster", "volcengine_input_common")

        // 其他配置
        // 最大重试次数
        engine?.setOptionInt("asr_max_retry_times", 1)
        // Recorder 数据源设置
        engine?.setOptionString(
            "recorder_data_source_type",
            "Recorder"
        )
        // 录音文件写入路径，调试路径非空时才设置
        if (debugPath.isNotEmpty()) {
            engine?.setOptionString("asr_rec_path", debugPath)
        }
        // VAD最大说话时长（毫秒）
        engine?.setOptionInt("vad_max_speech_duration", 60000)

        // 识别参数
        engine?.setOptionBoolean("asr_enable_itn", false)
        engine?.setOptionBoolean("asr_enable_ddc", false)

        engine?.setOptionBoolean("asr_show_nlu_punctuation", true)

        // 关闭自动停止
        engine?.setOptionBoolean("asr_auto_stop",false)

        // 开启实时音量回显
        engine?.setOptionBoolean("enable_get_volume", true)

        // 识别结果返回粒度：full
        engine?.setOptionString("asr_result_type", "full")

        // 服务侧VAD参数：开始静音时长
        engine?.setOptionInt("asr_vad_start_silence_time", 10000)
        // 服务侧VAD参数：结束静音时长
        engine?.setOptionInt("asr_vad_end_silence_time", 1400)

        engine?.setContext(BCApplication.getInstance())

        // 初始化引擎，并检查是否成功
        val result : Int? = engine?.initEngine()
        // A null result means there was no engine. Null or any non-zero code counts as failure,
        // and then no listener is registered, so no SDK callbacks reach this class.
        if (result == null || result != 0) {
            val msg = "初始化失败，返回值: $result"
            Logger.e("speech_asr", msg)
            onEngineInitFailed(msg)
        } else {
            // The listener is registered only after a successful init, so onSpeechMessage runs
            // only for an initialized engine.
            engine?.setListener(this)
            onEngineInitSuccess()
        }
    }

    /**
     * Expects JSON with a result array whose first element holds text, plus a top-level reqid.
     * Payloads without result, or with empty text, are ignored, and malformed JSON is logged to
     * CrashLogger instead of thrown. For example, {'reqid':'r1','result':[{'text':'hi'}]} with
     * isFinal true leads to onResult('hi','r1',true).
     */
    private fun parseResult(result: String, isFinal: Boolean) {
        if (isFinal && lastStartMillis > 0) {
            lastStartMillis = 0L
        }

        try {
            val obj = JSONObject(result)
            if (!obj.has("result")) return

            val resultArray = obj.getJSONArray("result")
            val firstElement = resultArray.getJSONObject(0)
            val text = firstElement.getString("text")
            if (text.isEmpty()) return
            val resultReqId = obj.getString("reqid")
            onResult(text, resultReqId, isFinal)
        } catch (e: JSONException) {
            CrashLogger.logCustom(e, "ASR")
            e.printStackTrace()
        }
    }

    private fun onEngineInitSuccess(){
        Logger.d("speech_asr", "引擎初始化成功!")
    }

    private fun onEngineInitFailed(result: String?) {
        Logger.e("speech_asr", "引擎初始化失败: $result")
    }

    /**
     * asr结果
     */
    private fun onResult(asrResult: String, reqId: String, isFinal: Boolean) {
        // The text and id are stored before the listener is notified, so a later error 1010 can
        // replay them.
        lastResult = asrResult
        lastReqId = reqId
        onAsrListener.onResult(asrResult, reqId, debugPath, isFinal)
        Logger.d("speech_asr", "result: $asrResult")
    }

    /**
     * asr错误回调
     */
    @Suppress("SameParameterValue")
    private fun onError(result: String?) {
        // Reads err_code, defaulting to -1, and err_msg. Code 1010 replays the last result as
        // final and then ends the session, 1013 asks the listener to retry, and every other code
        // goes to onError unchanged.
        try {
            Logger.i("speech_asr", "speech error:$result")
            val obj = JSONObject(result)
            // 获取错误信息
            val errCode = obj.optInt("err_code", -1)
            val errMsg = obj.optString("err_msg", "unknown error")
            // 异常错误控制
            when (errCode) {
                // 1010：返回当前结果并结束会话
                1010 -> {
                    // If no result arrived since the last start, this delivers an empty text and
                    // request id as the final result.
                    onResult(lastResult, lastReqId, true)
                    onAsrListener.onSessionEnd()
                }

                1013 -> onAsrListener.onRetry()

                else -> onAsrListener.onError(errCode)
            }

            Logger.i("speech_asr", "asr error : code = $errCode, meg = $errMsg")
        } catch (e: JSONException) {
            CrashLogger.logCustom(e, "ASR")
            e.printStackTrace()
        }
    }

    /**
     * Only startPending is cleared; engineActive is left as it was.
     */
    private fun handleBusy() {
        startPending = false
        onAsrListener.onEngineBusy()
    }

    private fun onEngineStarted() {
        startPending = false
        engineActive = true
        onAsrListener.onTalkingStart()
    }

    private fun onEngineStopped() {
        startPending = false
        engineActive = false
        onAsrListener.onEngineStopped()
    }

    /**
     * 开始语音识别
     */
    fun startEngine() {
        // A repeated start is ignored until the started, stopped, busy or failure path clears both
        // flags.
        if(engineActive || startPending) return

        startPending = true
        lastResult = ""
        lastReqId = ""
        Logger.d("speech_asr", "配置启动参数.")

        // 请确保在start之前，sendDirective(DIRECTIVE_SYNC_STOP_ENGINE)被调用
        Logger.d("speech_asr", "关闭引擎（同步）")
        Logger.d("speech_asr", "Directive: DIRECTIVE_SYNC_STOP_ENGINE")
        // A synchronous stop resets any previous session first. If it fails, the pending flag is
        // cleared and the listener is not notified.
        val stopResult = engine!!.sendDirective(2001, "")
        if (stopResult != 0) {
            startPending = false
            Logger.e("speech_asr", "send directive syncstop failed, $stopResult")
            return
        }

        Logger.d("speech_asr", "启动引擎")
        Logger.d("speech_asr", "Directive: DIRECTIVE_START_ENGINE")
        val startResult = engine!!.sendDirective(1000, "")
        // The code treats -700 as busy and reports it through onEngineBusy; other non-zero codes
        // go to onError as raw values. On success, startPending stays true until the started or
        // stopped callback.
        if (startResult == -700) {
            handleBusy()
        } else if (startResult != 0) {
            startPending = false
            Logger.e("speech_asr", "send directive start failed, $startResult")
            onAsrListener.onError(startResult)
        }
    }

    /**
     * The stop is asynchronous: engineActive is cleared only when the stopped callback arrives,
     * not here.
     */
    fun stopEngineAsync() {
        if (!engineActive) return

        Logger.d("speech_asr", "stopEngine: 关闭引擎（异步）= Directive: DIRECTIVE_STOP_ENGINE")
        engine?.sendDirective(1001, "")
    }

    /**
     * 销毁引擎
     */
    fun releaseEngine() {
        // Returns without destroying while a session is active; the call takes effect once
        // onEngineStopped has cleared engineActive.
        if (engineActive) return
        Logger.d("speech_asr", "引擎析构.")
        engine?.destroyEngine()
        engine = null
        Logger.d("speech_asr", "引擎析构完成!")
    }

    /**
     * 按照消息类型解析回调内容
     *
     * @param type       回调消息类型
     * @param data       回调信息
     * @param len        回调信息长度
     */
    override fun onSpeechMessage(type: Int, data: ByteArray?, len: Int) {
        // The payload is decoded with the platform default charset, and a null payload becomes an
        // empty string.
        val strData = if (data != null) String(data) else ""

        when (type) {
            // 引擎启动
            1001 -> {
                Logger.d("speech_asr", "Callback: 引擎启动成功: data: $strData")
                onEngineStarted()
            }
            // 引擎关闭
            1002 -> {
                Logger.d("speech_asr", "Callback: 引擎关闭: data: $strData")
                onEngineStopped()
            }
            // 错误信息
            1003 -> {
                Logger.e("speech_asr", "Callback: 错误信息: $strData")
                onError(strData)
            }
            // 建连成功
            2301 -> {
                Logger.d("speech_asr", "Callback: 建连成功: data: $strData")
            }
            // 部分结果
            1201 -> {
                Logger.i("speech_asr", "Callback: ASR 当前请求的部分结果:$strData")
                parseResult(strData, false)
            }
            // 最终结果
            1204 -> {
                Logger.e("speech_asr", "Callback: ASR 当前请求最终结果:$strData")
                parseResult(strData, true)
            }
            // 录音音量
            1600 -> {
                // The volume payload text is parsed with toFloat before it is forwarded.
                onAsrListener.onVolume(strData.toFloat())
                Logger.i("asr_volume", "Callback: 录音音量:$strData")
            }
            else -> {}
        }
    }


    /**
     * Receives events forwarded from SDK callbacks; the recFilePath passed to onResult is
     * debugPath and may be empty.
     */
    interface AsrListener {
        fun onTalkingStart()//开始说话
        fun onEngineStopped()
        fun onEngineBusy()
        fun onVolume(volume: Float)
        fun onResult(asrResult: String, reqId: String, recFilePath: String, isFinal: Boolean)
        fun onRetry()
        fun onSessionEnd()
        fun onError(code: Int)
    }
}
