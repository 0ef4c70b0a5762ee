/*
 * Reads a queue of text strings aloud through a speech SDK engine and reports progress to a
 * PlaybackCallback. Construction starts a foreground service, sets up audio focus handling and
 * configures and initialises the engine; ttsPlay then queues text and starts the engine once audio
 * focus is granted. The engine's messages arrive in onSpeechMessage, which drives the flow: the
 * start message triggers the first synthesis, each finished synthesis triggers the next text, and
 * each finished playback advances the playing index until the whole list has played and the engine
 * is stopped. Engine state, the text queue and both indices are plain fields shared by the public
 * controls and the listener, and every PlaybackCallback method is invoked from a runOnUiThread
 * block.
 */
package com.renvoro.baiying.speech

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.renvoro.baiying.DevLog
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class TTSClient(
    private val activity: Activity,
    private val playbackCallback: PlaybackCallback
) : SpeechEngine.SpeechListener, LifecycleEventObserver {

    /**
     * Every method here is invoked inside activity.runOnUiThread, so implementations run on the UI
     * thread.
     */
    interface PlaybackCallback {
        fun onPlayIndexChange(index: Int)
        fun onEngineStart()
        fun onEngineStop()
        fun onEngineError(error: String)
        fun onComplete()
        fun onPlayPause()
        fun onPlayResume()
    }

    /**
     * engine's parameter
     */
    private var mDebugPath = ""
    private var mEngineInited = false
    private var mEngineStarted = false
    /**
     * True from the moment startEngine begins until the engine-start message arrives or the start
     * fails; with mEngineStarted it keeps a second startEngine or ttsPlay from starting the engine
     * twice.
     */
    private var mIsStartingEngine = false
    /**
     * Keeps at most one synthesis request outstanding; it is set when a text is sent and cleared
     * when synthesis finishes, the send fails, an error is retried or the engine stops.
     */
    private var mIsSynthesising = false
    private var mEngine: SpeechEngine? = null
    /**
     * True only while this object holds audio focus; startEngine refuses to start without it, and
     * it is cleared whenever focus is abandoned or permanently lost.
     */
    private var mPlaybackNowAuthorized = false
    private var mCurTtsWorkMode = 1024
    private val mTtsSilenceDuration = 500
    private val mTtsSpeakSpeed = 10
    private val mTtsAudioVolume = 10
    private val mTtsAudioPitch = 10
    /**
     * Set on a transient focus loss to mEngineStarted, so a later focus gain resumes playback only
     * when the engine was running.
     */
    private var mResumeOnFocusGain = true

    /**
     * Texts in play order; it is appended to by ttsPlay, loses empty entries in triggerSynthesis
     * and is cleared by resetTtsContext.
     */
    private var mTtsList: MutableList<String> = mutableListOf()
    /**
     * Maps the text of each synthesis-start message to the queue index that was being synthesised.
     */
    private var mTtsMap: MutableMap<String, Int> = mutableMapOf()

    /**
     * Player's parameter
     */
    private var mAFChangeListener: AudioManager.OnAudioFocusChangeListener? = null
    private var mAudioManager: AudioManager? = null

    /**
     * attributes/params into retry when failed
     */
    private var isGenerateDone = false
    /**
     * Counts retried errors other than the busy code; resetTtsContext sets it back to zero.
     */
    private var retryTimes = 0
    private var mEngineBusy = false
    /**
     * Index of the text currently playing; it is moved on only by the playback-finished message.
     */
    private var mTtsPlayingIndex = 0
    /**
     * Index of the next text to synthesise; it is moved on when synthesis finishes, so it can run
     * ahead of mTtsPlayingIndex.
     */
    private var mNextIndex = 0
    private var mTtsPlayingProgress: Double = 0.0
    /**
     * Reflects the last pause or resume directive the engine accepted; it is reset to false when
     * the engine stops.
     */
    private var mPlayerPaused = false
    val TAG_ON_MESSAGE = "on_message"
    val TAG_ALL_MESSAGE = "all_message"

    /**
     * preInitTts must run first, because initTtsEngine passes mDebugPath to the engine and
     * startEngine later needs mAudioManager and the focus listener.
     */
    init {
        preInitTts()
        initTtsEngine()
    }


    private fun preInitTts() {
        val serviceIntent = Intent(activity, ForegroundService::class.java)
        serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android")
        // The service is started before anything else and is stopped only in uninitEngine.
        ContextCompat.startForegroundService(activity, serviceIntent)
        if (mDebugPath.isEmpty()) {
            mDebugPath = getDebugPath()
        }

        DevLog.i(SPEECH_TTS, "当前调试路径：$mDebugPath")

        // The same listener object is used for every focus request and abandon, so it is created
        // once here.
        mAFChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Resume playback or start playing
                    DevLog.d(SPEECH_TTS, "onAudioFocusChange: AUDIOFOCUS_GAIN, $mResumeOnFocusGain")
                    if (mResumeOnFocusGain) {
                        // Was paused by the focus loss, resume back
                        mResumeOnFocusGain = false
                        resumePlayback()
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    DevLog.d(SPEECH_TTS, "onAudioFocusChange: AUDIOFOCUS_LOSS")
                    // Focus loss, permanent, pause the player
                    mResumeOnFocusGain = false
                    // Permanent loss clears mResumeOnFocusGain first, so a later AUDIOFOCUS_GAIN
                    // will not resume on its own.
                    pausePlayback()

                    // Set playback authorize just equal to false
                    mPlaybackNowAuthorized = false
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    DevLog.d(SPEECH_TTS, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT")
                    // Focus loss temporary, pause the player and set a flag to resume back
                    // automatically
                    mResumeOnFocusGain = mEngineStarted
                    // Example: if focus is lost for a moment while the engine is running,
                    // mResumeOnFocusGain becomes true, playback pauses, and on AUDIOFOCUS_GAIN
                    // resumePlayback is called once and the flag is cleared.
                    pausePlayback()
                }
                else -> {

                }
            }
        }

        mAudioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    private fun initTtsEngine() {
        // The engine is created only if none exists, so a repeated call reuses the instance and
        // only re-applies its options.
        if (mEngine == null) {
            DevLog.i(SPEECH_TTS, "创建引擎.")
            mEngine = SpeechEngineGenerator.getInstance()
            mEngine?.createEngine()
        }
        val ttsEngine: SpeechEngine = mEngine!!
        DevLog.d(SPEECH_TTS, "SDK 版本号: " + ttsEngine.version)

        DevLog.i(SPEECH_TTS, "配置初始化参数.")
        ttsEngine.setOptionString("engine_name", "tts")
        ttsEngine.setOptionInt("tts_work_mode", mCurTtsWorkMode)
        ttsEngine.setOptionString("debug_path", mDebugPath)
        ttsEngine.setOptionString("log_level", "DEBUG")
        ttsEngine.setOptionString("uid", "YOUR USER ID")
        ttsEngine.setOptionString("device_id", "YOUR DEVICE ID")
        ttsEngine.setOptionBoolean("tts_enable_dump", false)
        ttsEngine.setOptionString("tts_audio_path", mDebugPath)

        // tts params
        ttsEngine.setOptionString("appid", "YOUR_APP_ID")
        ttsEngine.setOptionString("token", "Bearer;YOUR_TOKEN")
        ttsEngine.setOptionString("tts_address", "wss://openspeech.bytedance.com")
        ttsEngine.setOptionString("tts_uri", "/api/v1/tts/ws_binary")
        ttsEngine.setOptionString("tts_cluster", "volcano_tts")
        ttsEngine.setOptionInt("tts_compression_rate",10)

        // Every option, including the start and synthesis options, is set before initEngine is
        // called.
        configStartTtsParams()

        /**
         * tts设置合成参数
         */
        configSynthesis()

        /**
         * 记录初始化时间
         */
        val initStart = System.currentTimeMillis()

        DevLog.i(SPEECH_TTS, "引擎初始化.")
        val ret = ttsEngine.initEngine()
        // On failure the method returns before setListener, so this object then receives no engine
        // messages at all.
        if (ret != 0) {
            val tips = "初始化失败，返回值: $ret"
            DevLog.e(SPEECH_TTS, tips)
            speechEngineInitFailed(tips)

            return
        }

        /**
         * 3. 设置引擎消息监听
         */
        DevLog.i(SPEECH_TTS, "设置消息监听")
        ttsEngine.setListener(this)

        val initCost = System.currentTimeMillis() - initStart
        val tips = "初始化耗时 %d 毫秒".format(initCost)
        DevLog.d(SPEECH_TTS, tips)
        speechEngineInitSucceeded(initCost)

    }

    private fun configStartTtsParams() {
        val ttsEngine: SpeechEngine = mEngine!!
        // 根据业务场景配置播放策略
        ttsEngine.setOptionString("tts_scenario", "novel")
        // 配置start开始合成 + 播放策略
         ttsEngine.setOptionBoolean(
             "tts_enable_player", true)
    }

    fun uninitEngine() {
        if (mEngine != null) {
            DevLog.i(SPEECH_TTS, "引擎析构.")
            mEngine?.destroyEngine()
            mEngine = null
            DevLog.i(SPEECH_TTS, "引擎析构完成!")
        }
        // A destroyed engine sends no stop callback, so focus still held is given back here.
        if (mPlaybackNowAuthorized) {
            mAudioManager!!.abandonAudioFocus(mAFChangeListener)
            mPlaybackNowAuthorized = false
        }
        val serviceIntent = Intent(activity, ForegroundService::class.java)
        activity.stopService(serviceIntent)
    }

    /**
     * Starting is asynchronous: a zero status only means the request was accepted, and
     * mEngineStarted becomes true later in speechStart.
     */
    fun startEngine() {
        if (mEngineStarted || mIsStartingEngine) {
            DevLog.e(SPEECH_TTS, "return: 引擎已经启动 or 正在启动")
            return
        }

        mIsStartingEngine = true
        // Focus is requested before the engine is started, because the engine plays the audio
        // itself.
        acquireAudioFocus()
        // SDK 内置逻辑播放音频，请先申请音频焦点，再开启引擎。
        if (!mPlaybackNowAuthorized) {
            DevLog.w(SPEECH_TTS, "Acquire audio focus failed, can't play audio")
            mIsStartingEngine = false
            return
        }


        DevLog.i(SPEECH_TTS, "startEngine:开始启动引擎(异步)")
        val ttsEngine: SpeechEngine = mEngine!!
        var status: Int = ttsEngine.sendDirective(1000, "")
        // A rejected start gives back the focus that was just acquired and clears the starting
        // flag, so a later call can try again.
        if (status != 0) {
            mIsStartingEngine = false
            mAudioManager!!.abandonAudioFocus(mAFChangeListener)
            mPlaybackNowAuthorized = false
            DevLog.e(SPEECH_TTS, "send directive start failed, $status")
            return
        }

    }

    fun stopEngine() {
        activity.runOnUiThread {
            // The queue and indices are cleared before the stop directive, so no callback that
            // follows can trigger a new synthesis; the focus release and onEngineStop come later
            // from speechStop.
            if (mEngineStarted) {
                resetTtsContext()
                val ttsEngine: SpeechEngine = mEngine!!
                ttsEngine.sendDirective(2001, "")
                DevLog.d(SPEECH_TTS, "关闭引擎（同步）")
            }
            else {
                // When the engine is not running, callers still get onEngineStop so they can treat
                // the stop as finished.
                playbackCallback.onEngineStop()
            }
        }
    }

    fun pausePlayback() {
        activity.runOnUiThread {
            // Repeated pause requests are ignored, and the state and callback change only if the
            // engine accepts the directive.
            if (mPlayerPaused) {
                return@runOnUiThread
            }

            DevLog.i(SPEECH_TTS, "暂停播放==Directive: DIRECTIVE_PAUSE_PLAYER")
            val ttsEngine: SpeechEngine = mEngine!!
            var ret: Int = ttsEngine.sendDirective(1500, "")

            if (ret == 0) {
                mPlayerPaused = true
                playbackCallback.onPlayPause()
            }

            DevLog.d(SPEECH_TTS, "Pause playback status:$ret")
        }
    }

    fun resumePlayback() {
        activity.runOnUiThread {
            if (!mPlayerPaused) {
                return@runOnUiThread
            }
            // Focus may have been lost permanently, so it is requested again before the resume
            // directive is sent.
            if (!mPlaybackNowAuthorized) {
                acquireAudioFocus()
            }

            DevLog.i(SPEECH_TTS, "继续播放==Directive: DIRECTIVE_RESUME_PLAYER")
            val ttsEngine: SpeechEngine = mEngine!!
            val ret = ttsEngine.sendDirective(1501, "")

            if (ret == 0) {
                mPlayerPaused = false
                playbackCallback.onPlayResume()
            }

            DevLog.d(SPEECH_TTS, "Resume playback status:$ret")
        }
    }

    /**
     * Toggles between pause and resume based on mPlayerPaused as read on the calling thread; both
     * branches do their engine work on the UI thread.
     */
    fun controlPlayingStatus() {
        DevLog.d(SPEECH_TTS, "Pause or resume player, current player status: $mPlayerPaused")

        if (mPlayerPaused) {
            if (!mPlaybackNowAuthorized) {
                acquireAudioFocus()
            }
            resumePlayback()
        }
        else {
            pausePlayback()
        }

    }

    override fun onSpeechMessage(type: Int, data: ByteArray?, len: Int) {
        // The payload is decoded as UTF-8 text, and a null payload becomes an empty string;
        // message types not matched below are ignored.
        val showMsg = if (data != null) {
            String(data, Charsets.UTF_8)
        } else {
            ""
        }

        when (type) {
            // 引擎错误
            1003 -> {
                DevLog.e(SPEECH_TTS, "Callback: 发生错误")
                speechError(showMsg)

            }
            // 引擎启动
            1001 -> {
                DevLog.d(SPEECH_TTS, "Callback: 引擎启动成功: data: $showMsg")
                speechStart(showMsg)

            }
            // 引擎关闭
            1002 -> {
                DevLog.d(SPEECH_TTS, "Callback: 引擎关闭: data: $showMsg")
                speechStop(showMsg)

            }
            // tts回调开始合成
            1403 -> {
                DevLog.d(SPEECH_TTS, "Callback: 合成开始: $showMsg")
                speechStartSynthesis(showMsg)
            }
            // tts回调合成结束
            1404 -> {
                DevLog.d(SPEECH_TTS, "Callback: 合成结束: $showMsg")
                speechFinishSynthesis(showMsg)
            }
            // tts回调音频数据
            1400 -> {
                // 内部播放。 不需要额外处理
                // TODO: 外部播放 需要自己实现播放策略 speechTtsAudioData函数

                DevLog.d(SPEECH_TTS, "Callback: 音频数据，长度 %d 字节".format(showMsg.length))
                speechTtsAudioData(showMsg)
            }
            // tts 回调开始播放
            1401 -> {
                DevLog.d(SPEECH_TTS, "Callback: 播放开始: $showMsg")
                speechStartPlaying(showMsg)
            }
            // tts 回调播放完成
            1402 -> {
                DevLog.d(SPEECH_TTS, "Callback: 播放结束: $showMsg")
                speechFinishPlaying(showMsg)
            }
        }
    }

    private fun speechEngineInitSucceeded(initCost: Long) {
        DevLog.i(SPEECH_TTS, "引擎初始化成功!")


        mEngineInited = true
    }

    private fun speechEngineInitFailed(tipText: String) {
        DevLog.e(SPEECH_TTS, "引擎初始化失败: $tipText")


        mEngineInited = false
    }

    private fun speechStart(data: String) {
        mIsStartingEngine = false
        mEngineStarted = true
        triggerSynthesis()

        activity.runOnUiThread{
            playbackCallback.onEngineStart()
        }

    }

    private fun speechStop(data: String) {
        mIsSynthesising = false
        mEngineStarted = false
        mPlayerPaused = false

        if (mPlaybackNowAuthorized) {
            mAudioManager!!.abandonAudioFocus(mAFChangeListener)
            mPlaybackNowAuthorized = false
        }

        activity.runOnUiThread {
            playbackCallback.onEngineStop()
        }
    }

    /**
     * The error payload is expected to be JSON with err_code and err_msg; if either field is
     * missing, the error is dropped without a callback or a stop.
     */
    private fun speechError(data: String) {

        // engine busy error code = 3005. need try again.
        // engine network error need try again
        activity.runOnUiThread {

            try {
                val rootObject = JSONObject(data)
                if (!rootObject.has("err_code") || !rootObject.has("err_msg")) {
                    return@runOnUiThread
                }
                val error = rootObject.getInt("err_code")

                // The busy code 3005 is always retried and never counted, while other codes are
                // retried until retryTimes reaches MAX_RETRY. Example: after ten retried network
                // errors retryTimes is 10, so the eleventh such error reports onEngineError and
                // stops the engine.
                val needRetry = error == 3005 || retryTimes < MAX_RETRY
                if (needRetry) {
                    DevLog.e(SPEECH_TTS, "retry: speech error = $error.$data")

                    // 如果engine busy，需要反复重试
                    if (error != 3005) {
                        retryTimes++
                    }

                    mIsSynthesising = false
                    triggerSynthesis()
                    return@runOnUiThread
                }
            } catch (e: JSONException) {
                // A payload that is not valid JSON skips the retry and ends in the error callback
                // and stopEngine below.
                e.printStackTrace()
            }
            playbackCallback.onEngineError("retry times = $retryTimes. $data")
            stopEngine()
        }



    }

    private fun updateSynthesisMap(reqId: String) {
    }

    private fun speechStartSynthesis(reqId: String) {
        // The mapping records mNextIndex, which is still the index of the text being synthesised
        // because it is increased only when synthesis finishes.
        mTtsMap[reqId] = mNextIndex
    }

    private fun speechFinishSynthesis(data: String) {

        // start play
        mIsSynthesising = false
        // Moving the index on and clearing the busy flag lets triggerSynthesis send the following
        // text at once, without waiting for this one to finish playing.
        mNextIndex++
        triggerSynthesis()
    }

    private fun speechTtsAudioData(data: String) {
    }

    /**
     * The progress is reset and the index reported on the UI thread; mTtsPlayingIndex itself is
     * changed only in speechFinishPlaying.
     */
    private fun speechStartPlaying(data: String) {
        activity.runOnUiThread{
            mTtsPlayingProgress = 0.0

            // notify current playing index
            DevLog.i(SPEECH_TTS, "play index change: $mTtsPlayingIndex")
            playbackCallback.onPlayIndexChange(index = mTtsPlayingIndex)
        }

    }

    private fun speechFinishPlaying(data: String) {
        // ++ to update playing index
        mTtsPlayingIndex++
        val currentIndex = mTtsPlayingIndex
        mTtsPlayingProgress = 1.0

        // Example: with two texts queued, the second playback end makes the index 2, which is
        // greater than size minus one (1), so onComplete fires and the engine is stopped;
        // otherwise one more synthesis is attempted.
        if (currentIndex > mTtsList.size - 1) {
            activity.runOnUiThread{
                // play complete over all text list
                DevLog.i(SPEECH_TTS, "===play complete===")
                playbackCallback.onComplete()
                stopEngine()
            }
        }
        else {
            triggerSynthesis()
        }
    }

    private fun updatePlayingProgress(data: String) {
        try {
            val rootObject = JSONObject(data)
            if (!rootObject.has("reqid") || !rootObject.has("progress")) {
                DevLog.w(SPEECH_TTS, "Can't find necessary field in progress callback. ")
                return
            }

            val progress = rootObject.getDouble("progress")
            val reqId = rootObject.getString("reqid")

            DevLog.d(SPEECH_TTS, "playing id: $reqId, progress in percent: $progress")
            activity.runOnUiThread {
                mTtsPlayingProgress = progress
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    fun generateDone(){
        isGenerateDone = true
    }

    private fun triggerSynthesis() {

        // Nothing is sent while a synthesis is pending, when the queue is empty, or when every
        // queued text has already been sent.
        if (mIsSynthesising || mTtsList.isEmpty() || (mNextIndex > mTtsList.size-1)) {
            DevLog.i(SPEECH_TTS, "isSynthesisingm or TtsSynthesisIndex out of size; mTtsSynthesisIndex = $mNextIndex")
            return
        }

        DevLog.i(SPEECH_TTS, "triggerSynthesis: index = $mNextIndex, list size = ${mTtsList.size}")
        // trigger synthesis
        val text: String = mTtsList[mNextIndex]
        DevLog.i(SPEECH_TTS, "triggerSynthesis: $text")

        if (text.isEmpty()){
            DevLog.i(SPEECH_TTS, "triggerSynthesis: return : text is empty")
            // The empty entry is dropped, so the completion check counts only played texts, and the
            // following one is synthesised at once.
            mTtsList.removeAt(mNextIndex)
            return triggerSynthesis()
        }

        // The flag is set before the directive, and cleared again if the engine rejects it, so a
        // failed send does not block later triggers.
        mIsSynthesising = true


        val ttsEngine: SpeechEngine = mEngine!!
        ttsEngine.setOptionString("tts_text", text)
        val status: Int = ttsEngine.sendDirective(1400, "")

        if (status != 0) {
            mIsSynthesising = false
            DevLog.e(SPEECH_TTS, "Synthesis faile: $status")
        }

    }

     /**
      * These synthesis options are applied once, from initTtsEngine, before the engine is
      * initialised.
      */
     fun configSynthesis() {

        val ttsEngine: SpeechEngine = mEngine!!
        // 合成文本类型
        ttsEngine.setOptionString("tts_text_type",
                "Plain")
        // 设置语速
         ttsEngine.setOptionInt("tts_speed", mTtsSpeakSpeed)
        // 设置音量
         ttsEngine.setOptionInt("tts_volume", mTtsAudioVolume)
        // 设置音调
         ttsEngine.setOptionInt("tts_pitch", mTtsAudioPitch)

        // 设置合成音频间隔时长
         ttsEngine.setOptionInt("tts_silence_duration", mTtsSilenceDuration)
         ttsEngine.setOptionString("tts_voice_online", "other")

        // 设置 model 缓存策略
        ttsEngine.setOptionBoolean("tts_enable_cache", false)

        // 设置音色
        ttsEngine.setOptionString("tts_voice_type_online", "BV405_streaming")

         ttsEngine.setOptionBoolean("tts_with_intent",false)
         ttsEngine.setOptionInt("tts_with_frontend", 1)


    }

    /**
     * An empty list is ignored. If the engine is already running, the new texts are not sent from
     * here; they wait for the next triggerSynthesis from a start, synthesis-finished,
     * playback-finished or error-retry message.
     */
    fun ttsPlay(strs: List<String>){
        DevLog.i(SPEECH_TTS, "ttsPlay: $strs")
        if (strs.isEmpty()) return
            mTtsList.addAll(strs)
        if (!mEngineStarted && !mIsStartingEngine) {
            DevLog.i(SPEECH_TTS, "ttsPlay: startEngine")
            startEngine()
        }

    }

    /**
     * Clears the queue, the indices and the retry count, so a later ttsPlay starts again from
     * index 0.
     */
    private fun resetTtsContext() {
        DevLog.d(SPEECH_TTS, "清空合成数据")
        mIsSynthesising = false
        mTtsPlayingIndex = 0
        mNextIndex = 0
        mEngineBusy = false
        retryTimes = 0

        mTtsList.clear()
        mTtsMap.clear()
    }


    private fun acquireAudioFocus() {
        // 音频焦点申请是否成功
        val result = mAudioManager!!.requestAudioFocus(
            mAFChangeListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN)

        // Any result other than granted or failed leaves mPlaybackNowAuthorized as it was.
        when (result) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                mPlaybackNowAuthorized = false
            }
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                mPlaybackNowAuthorized = true
            }
        }
    }
    
    /**
     * Returns the app's external files directory, creating it if needed, and caches it in
     * mDebugPath. It returns an empty string if storage is not mounted, the directory is
     * unavailable, or it cannot be created.
     */
    private  fun getDebugPath(): String {
        if (mDebugPath.isNotEmpty()) {
            return mDebugPath
        }
    
        var debugPath: String = ""
        val state: String = Environment.getExternalStorageState()

        if (Environment.MEDIA_MOUNTED == state) {
            DevLog.d(SPEECH_TTS, "External storage can be read and write.")
            // 获取应用的外部存储目录
            val externalFile: File = activity.getExternalFilesDir(null) ?: return ""

            if (!externalFile.exists()) {
                if (!externalFile.mkdirs()) {
                    DevLog.e(SPEECH_TTS, "Failed to create debug path.")
                    return ""
                }
                DevLog.d(SPEECH_TTS, "Create debug path successfully.")
            }
    
            debugPath = externalFile.absolutePath
            mDebugPath = debugPath
        } else {
            DevLog.e(SPEECH_TTS, "External storage can't write.")
            return ""
        }
    
        return debugPath
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

    }


    companion object {
        /**
         * Limit on retries for errors other than the busy code in speechError.
         */
        const val MAX_RETRY = 10
        const val SPEECH_TTS = "speech_tts"
    }
}
