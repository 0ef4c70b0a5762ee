/*
 * Drives a speech recognition engine on Android: construction creates and configures the engine,
 * startEngine, finishTalking and stopSpeech send it directives, and onSpeechMessage turns its
 * callbacks into OnAsrListener calls. Callback-driven flag changes and listener calls are posted
 * with runOnUiThread, so the UI thread sees a consistent state. Two flags gate the public calls:
 * start is refused while starting or started, finish and stop act only once started, and uninitAsr
 * is refused while started. The last non-empty text and request id are kept so a timeout error can
 * replay them as a final result.
 */
package com.renvoro.baiying.speech

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renvoro.baiying.DevLog
import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.utils.DeviceUtil
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import org.json.JSONException
import org.json.JSONObject

/**
 * Construction initializes the engine at once; the given OnAsrListener receives every result,
 * error and permission prompt produced here.
 */
class ASRClient(
    private val activity: Activity,
    private val onAsrListener: OnAsrListener
) : SpeechEngine.SpeechListener {
    companion object {
        /**
         * Log tag used by every log call in this class except the volume message, which uses its
         * own tag.
         */
        const val SPEECH_ASR = "speech_asr"
    }

    /**
     * 引擎对象
     */
    private var mEngine: SpeechEngine? = null

    /**
     * 引擎启动检测
     */
    private var mEngineStarted = false

    /**
     * 启动引擎中检测，防止多次点击
     */
    private var mIsStartingEngine = false

    /**
     * debug 信息保存目录
     */
    private var mDebugPath = ""

    /**
     * Holds only RECORD_AUDIO, added in init; it is the list checked and requested whenever
     * recording permission is missing.
     */
    private val ASR_PERMISSIONS: MutableList<String> = ArrayList()

    private var mFinishTalkingTimestamp = -1L
    private var mResultText = ""
    /**
     * Together with mResultText, holds the last non-empty result; both are reset in startEngine
     * and replayed by the 1010 branch of speechError.
     */
    private var mReqId = ""

    init {
        ASR_PERMISSIONS.add(android.Manifest.permission.RECORD_AUDIO)
        // The init block sits after all property declarations, so the fields above are already
        // initialized when initSpeechEngine reads and writes them.
        initSpeechEngine()
    }

    private fun initSpeechEngine() {
        if (mEngineStarted) {
            // 如果引擎已经启动，则不必再初始化
            return
        }
        if (mEngine == null) {
            DevLog.i(SPEECH_ASR, "创建引擎.")
            mEngine = SpeechEngineGenerator.getInstance()
            mEngine?.createEngine()
            mEngine?.setContext(activity.applicationContext)
        }

        // Resolved before the options because both debug_path and asr_rec_path use it; an empty
        // string means no writable external directory, and then asr_rec_path is left unset.
        mDebugPath = getDebugPath()
        DevLog.i(SPEECH_ASR, "当前调试路径：$mDebugPath")
        DevLog.d(SPEECH_ASR, "SDK 版本号: " + mEngine?.version)

        // region 初始化引擎
        DevLog.i(SPEECH_ASR, "配置初始化参数.")
        DevLog.i(SPEECH_ASR, "引擎初始化.")
        // 设置引擎名称，使用 ASR 功能
        mEngine?.setOptionString("engine_name", "asr")

        // 用户 uid
        mEngine?.setOptionString("uid", "YOUR UID")

        // 设备 ID
        mEngine?.setOptionString("device_id", "device id")

        // 日志级别
        mEngine?.setOptionString("log_level", "WARN")

        mEngine?.setOptionString("debug_path", mDebugPath)

        // 在线服务鉴权与地址参数
        mEngine?.setOptionString("appid", "YOUR_ASR_APP_ID")
        mEngine?.setOptionString("token", "Bearer;YOUR_ASR_TOKEN")
        mEngine?.setOptionString("asr_address", "wss://openspeech.bytedance.com")
        mEngine?.setOptionString("asr_uri", "/api/v2/asr")
        mEngine?.setOptionString("asr_cluster", "volcengine_input_common")

        // 最大重试次数
        mEngine?.setOptionInt("asr_max_retry_times", 1)

        // 内置录音机参数
        mEngine?.setOptionString(
            "recorder_data_source_type",
            "Recorder"
        )
        if (mDebugPath.isNotEmpty()) {
            // 录音文件保存到 debug path
            mEngine?.setOptionString("asr_rec_path", mDebugPath)
        }
        // region 音频分片
        // 连续说话的最大时长
        mEngine?.setOptionInt("vad_max_speech_duration", 60000)
        mEngine?.setOptionBoolean("asr_enable_itn", false)
        mEngine?.setOptionBoolean("asr_enable_ddc", false)
        mEngine?.setOptionBoolean("asr_show_nlu_punctuation", true)
        // 非自动断句
        mEngine?.setOptionBoolean("asr_auto_stop", false)
        // ASR 识别返回全量结果。
        mEngine?.setOptionString(
            "asr_result_type", "full"
        )
        // Written as 10 * 1000, giving 10000, on the same scale as the 60000 and 1400 values set
        // around it.
        mEngine?.setOptionInt("asr_vad_start_silence_time", 10 * 1000)
        /**
         * VAD 后端判停时间
         */
        mEngine?.setOptionInt("asr_vad_end_silence_time", 1400)
        // endregion
        mEngine?.setContext(activity.applicationContext)
        val initEngineStatus = mEngine?.initEngine()
        // Any status other than 0 counts as failure, and a null engine yields a null status, which
        // takes the same branch.
        if (initEngineStatus == null || initEngineStatus != 0) {
            val tip = "初始化失败，返回值: $initEngineStatus"
            DevLog.e(SPEECH_ASR, tip)
            // On this path setListener is never called, so no onSpeechMessage callbacks reach this
            // object, and OnAsrListener hears nothing about the failure.
            speechEngineInitFailed(tip)
            return
        }
        // endregion
        mEngine?.setListener(this)
        speechEngineInitSucceeded()
    }


    /**
     * @param permissions permission name list
     * @return if has permissions
     */
    private fun requestPermission(permissions: List<String>): Boolean {
        // Collects only permissions not yet granted; if none are missing it returns true without
        // prompting, otherwise it requests them with MainActivity.CODE_PERMISSION_RECORD_AUDIO and
        // returns false, the user's answer arriving later through the activity's permission
        // callback.
        val requestList = ArrayList<String>()
        for (perm in permissions) {
            if (ContextCompat.checkSelfPermission(
                    activity, perm
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestList.add(perm)
            }
        }
        if (requestList.isEmpty()) {
            return true
        }
        ActivityCompat.requestPermissions(activity, requestList.toTypedArray(), MainActivity.CODE_PERMISSION_RECORD_AUDIO)
        return false
    }

    fun uninitAsr() {
        // mEngineStarted is cleared on the UI thread only after the 1002 callback, so a call made
        // right after stopSpeech returns here without destroying anything.
        if (mEngineStarted) {
            // 引擎在运行中，不能析构
            return
        }
        DevLog.i(SPEECH_ASR, "引擎析构.")
        mEngine?.destroyEngine()
        // After this, finishTalking and stopSpeech do nothing through ?., while startEngine's !!
        // calls need a non-null engine, so startEngine must not follow uninitAsr.
        mEngine = null
        DevLog.i(SPEECH_ASR, "引擎析构完成!")
    }


    fun startEngine() {
        if (mEngineStarted || mIsStartingEngine) {
            // 引擎已经在运行中
            return
        }
        // Clearing these keeps the 1010 timeout branch from replaying text from an earlier
        // session.
        mResultText = ""
        mReqId = ""
        // This blocks repeated starts until the engine reports it has started. It is cleared only
        // in speechStart, speechError, speechNoPermission or the failure branches below.
        mIsStartingEngine = true

        DevLog.i(SPEECH_ASR, "配置启动参数.")
        DevLog.i(SPEECH_ASR, "关闭引擎（同步）")
        DevLog.i(SPEECH_ASR, "Directive: DIRECTIVE_SYNC_STOP_ENGINE")
        // Stops any running session synchronously before starting; a non-zero return ends the
        // attempt with only a log line, no listener call.
        var ret = mEngine!!.sendDirective(2001, "")
        if (ret != 0) {
            mIsStartingEngine = false
            DevLog.e(
                SPEECH_ASR,
                "send directive syncstop failed, $ret"
            )
        } else {
            DevLog.i(SPEECH_ASR, "启动引擎")
            DevLog.i(SPEECH_ASR, "Directive: DIRECTIVE_START_ENGINE")
            // A 0 return only means the directive was accepted; mEngineStarted is set later, when
            // the 1001 message reaches speechStart.
            ret = mEngine!!.sendDirective(1000, "")
            // -700 means no recording permission. speechNoPermission clears the starting flag on
            // the UI thread.
            if (ret == -700) {
                // 无录音权限
                speechNoPermission()
            } else if (ret != 0) {
                mIsStartingEngine = false
                DevLog.e(
                    SPEECH_ASR,
                    "send directive start failed, $ret"
                )
                // Passes the directive's return code itself, not an err_code parsed from engine
                // JSON as speechError does.
                onAsrListener.onAsrEngineError(ret)
            }
        }
    }

    /**
     * explain  输入完成
     * desc     选项：DIRECTIVE_FINISH_TALKING(1100)
     */
    fun finishTalking() {
        // Ignored until speechStart has run on the UI thread, so a call between startEngine and
        // the start callback does nothing.
        if (!mEngineStarted) {
            return
        }
        // 文本常量：DIRECTIVE_FINISH_TALKING
        DevLog.i(SPEECH_ASR, "输入完成 = Directive: DIRECTIVE_FINISH_TALKING")
        mEngine?.sendDirective(1100, "")
    }


    /**
     * explain  语音停止
     * desc     选项：DIRECTIVE_STOP_ENGINE (1001)
     */
    fun stopSpeech() {
        // The flag is not changed here; it is cleared only when the 1002 callback reaches
        // speechStop.
        if (!mEngineStarted) {
            return
        }
        // 文本常量：DIRECTIVE_STOP_ENGINE
        // 功能参数：关闭引擎
        DevLog.i(SPEECH_ASR, "关闭引擎（异步）= Directive: DIRECTIVE_STOP_ENGINE")
        mEngine?.sendDirective(1001, "")
    }


    /**
     * Discards the Boolean result, so callers learn the outcome only from the activity's
     * permission callback.
     */
    fun requestPermission() {
        requestPermission(ASR_PERMISSIONS)
    }

    /**
     * 无录音权限时，华为设备显示权限说明弹窗，其他设备直接申请权限
     */
    private fun speechNoPermission() {
        // Cleared on the calling thread before the UI post, so startEngine may be called again at
        // once.
        mIsStartingEngine = false
        activity.runOnUiThread {
            // onNoPermission fires only on the non-Huawei branch, right after the request is sent,
            // not after the user answers it.
            if (DeviceUtil.isHuawei()) {
                onAsrListener.showPermissionDescriptionDialog()
            } else {
                requestPermission(ASR_PERMISSIONS)
                onAsrListener.onNoPermission()
            }
        }
    }

    override fun onSpeechMessage(type: Int, data: ByteArray?, len: Int) {
        // A null payload becomes an empty string; JSONObject then throws on it in the result and
        // error handlers, where the exception is caught.
        val dataStr = if (data != null) {
            String(data)
        } else {
            ""
        }
        // Any message type not listed here is ignored.
        when (type) {
            // 中间结果
            1201 -> speechAsrResult(dataStr, false)

            // 最终结果
            1204 -> {
                DevLog.e(SPEECH_ASR, "Callback: ASR 当前请求最终结果:$dataStr")
                speechAsrResult(dataStr, true)
            }
            // 引擎启动
            1001 -> {
                DevLog.i(SPEECH_ASR, "Callback: 引擎启动成功: data: $dataStr")
                speechStart()
            }
            // 引擎关闭
            1002 -> {
                DevLog.i(SPEECH_ASR, "Callback: 引擎关闭: data: $dataStr")
                speechStop()
            }
            // 录音音量
            1600 -> {
                DevLog.d("asr_volume", "Callback: 录音音量:$dataStr")
            }
            // 错误信息
            1003 -> {
                DevLog.e(SPEECH_ASR, "Callback: 错误信息: $dataStr")
                speechError(dataStr)
            }
            // 建连成功
            2301 -> {
                DevLog.i(SPEECH_ASR, "Callback: 建连成功: data: $dataStr")
            }
        }
    }


    private fun speechEngineInitSucceeded() {
        DevLog.i(SPEECH_ASR, "引擎初始化成功!")
    }

    /**
     * Only logs; OnAsrListener has no callback for init failure.
     */
    private fun speechEngineInitFailed(data: String) {
        DevLog.e(SPEECH_ASR, "引擎初始化失败: $data")
    }

    private fun speechStart() {
        // Both flags change in one runnable, so UI-thread readers go from starting to started in a
        // single step.
        activity.runOnUiThread {
            mIsStartingEngine = false
            mEngineStarted = true
            onAsrListener.onAsrStartSuccess()
        }
    }

    private fun speechStop() {
        // Cleared on the UI thread, after speechStart's runnable, so a stop that follows the start
        // closely still wins. Once it is cleared, startEngine and uninitAsr are allowed again.
        activity.runOnUiThread { mEngineStarted = false }
    }

    private fun speechAsrResult(data: String, isFinal: Boolean) {
        if (isFinal && mFinishTalkingTimestamp > 0) {
            mFinishTalkingTimestamp = 0
        }

        activity.runOnUiThread {
            try {
                val obj = JSONObject(data)
                if (obj.has("result")) {
                    // Takes the text of the first result element; for
                    // {"reqid":"r1","result":[{"text":"hi"}]} this yields "hi" with reqId "r1". An
                    // empty array or a missing field throws and is only printed.
                    val result = obj.getJSONArray("result")
                        .getJSONObject(0)
                        .getString("text")
                    // Empty text is dropped, so mResultText keeps the last non-empty text; text
                    // without a reqid throws at getString and is dropped too.
                    if (result.isNotEmpty()) {
                        val reqID = obj.getString("reqid")
                        setResultText(result, reqID, isFinal)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    }

    private fun speechError(data: String) {
        activity.runOnUiThread {
            // An error that comes instead of the start callback ends the start as well.
            mIsStartingEngine = false
            try {
                DevLog.d(SPEECH_ASR, "speech error:$data")
                val obj = JSONObject(data)
                // A missing err_code gives -1, which falls to the else branch as
                // onAsrEngineError(-1).
                val errorCode = obj.optInt("err_code", -1)
                val errMsg = obj.optString("err_msg", "unknown error")
                val reqId = obj.optString("reqid","")
                when(errorCode){
                    1013 -> {
                        onAsrListener.onNoVoice()
                    }
                    1010 -> {
                        // Replays the stored text and reqid with isFinal true before
                        // onVoiceInputOverTime, so the listener gets a final result even without a
                        // 1204 message; if nothing was recognized, it sends empty text and an
                        // empty reqid.
                        setResultText(mResultText, mReqId,true)
                        onAsrListener.onVoiceInputOverTime()
                    }
                    else -> {
                        onAsrListener.onAsrEngineError(errorCode)
                    }
                }
                DevLog.d(SPEECH_ASR, "asr error : code = $errorCode, meg = $errMsg")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun setResultText(text:String,reqId: String,isFinal: Boolean) {
        // Stored before the listener is notified so the 1010 path can replay the latest text.
        mResultText = text
        mReqId = reqId
        onAsrListener.onAsrResult(text, reqId, mDebugPath, isFinal)
        DevLog.i(SPEECH_ASR, "result: $text")
    }

    private fun getDebugPath(): String {
        // Cached after the first successful lookup, so the storage checks and mkdirs run only
        // until one succeeds.
        if (mDebugPath.isNotEmpty()) {
            return mDebugPath
        }
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            DevLog.d(SPEECH_ASR, "External storage can be read and write.")
        } else {
            DevLog.e(SPEECH_ASR, "External storage can't write.")
            return ""
        }
        // A null app-specific external directory is reported as an empty string, like the other
        // failures.
        val debugPath = activity.getExternalFilesDir(null) ?: return ""
        if (!debugPath.exists()) {
            if (!debugPath.mkdirs()) {
                DevLog.e(SPEECH_ASR, "Failed to create debug path.")
                return ""
            } else {
                DevLog.d(SPEECH_ASR, "Create debug path successfully.")
            }
        }
        mDebugPath = debugPath.absolutePath
        return mDebugPath
    }

    /**
     * Every method is called inside runOnUiThread except onAsrEngineError after a failed start
     * directive, which runs on startEngine's calling thread.
     */
    interface OnAsrListener {
        fun showPermissionDescriptionDialog()

        /**
         * 无麦克风权限
         */
        fun onNoPermission()

        /**
         * 收到识别结果的回调
         */
        fun onAsrResult(text: String, reqId: String, path: String, isFinal: Boolean)

        /**
         * 语音开始被识别，录音开始状态.eg:显示图标..
         */
        fun onAsrStartSuccess()

        /**
         * 引擎级别错误
         */
        fun onAsrEngineError(error: Int)

        /**
         * 无人声.
         */
        fun onNoVoice() {

        }

        /**
         * Like onNoVoice it has an empty default body, so implementers may skip it; it always
         * follows an onAsrResult call with isFinal true.
         */
        fun onVoiceInputOverTime() {

        }
    }

}
