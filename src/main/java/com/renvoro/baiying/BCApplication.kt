/*
 * Sets up process-wide services when the app starts, answers a Flutter method channel with native
 * login, verification and device calls, and publishes network and foreground state as LiveData.
 * onCreate runs the initializers in a fixed order, then starts the main Flutter engine; only when
 * its ready callback delivers a non-null engine are appChannel and the Dart host APIs registered.
 * Calls arriving on appChannel go through handleMethodCall, which replies at once or hands the
 * MethodChannel.Result to an SDK callback, a timeout Runnable or WXEntryActivity. Connectivity
 * changes update isConnected and networkLiveData, and loss of network only takes effect after a
 * delay.
 */
package com.renvoro.baiying

import analytics.Analytics
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import common.EnvironmentConfig
import app.log.Logger
import base.PreLoginCache
import app.bridge.ConfigListener
import app.bridge.DeviceInfo
import app.bridge.LogUtil
import app.bridge.PrefsStore
import app.bridge.PrivacyGate
import app.bridge.ToastUtils
import app.bridge.WebViewJsBridge
import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.RequestCallback
import cn.jiguang.verifysdk.api.VerifyListener
import com.renvoro.baiying.dispatch.push.BCPushMessageReceiver
import com.renvoro.baiying.wxapi.WXEntryActivity
import com.hjq.toast.Toaster
import com.hjq.toast.style.CustomToastStyle
import com.tencent.mm.opensdk.modelmsg.SendAuth
import app.jsbridge.HomePageDelegate
import extension.PluginManager
import hosting.FlutterService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import login.LoginHostHandler
import org.json.JSONObject
import app.asr.NotificationPermissionHostApi
import com.renvoro.baiying.utils.SharedPreferencesUtils
import plugins.ChannelPlugin
import plugins.PluginRegistry
import startup.AppBootstrap
import app.permission.NotificationPermissionHandler

/**
 * The single application object is also the observer of the process lifecycle, and the companion
 * keeps a reference to it for static access.
 */
class BCApplication : Application(), DefaultLifecycleObserver {

    companion object {
        /**
         * Assigned only by setUpMethodChannel, so reading it before the engine-ready callback has
         * run throws UninitializedPropertyAccessException.
         */
        lateinit var appChannel: MethodChannel
        /**
         * Works as soon as the constructor has run, because the init block below sets instance
         * before onCreate is called.
         */
        val appContext: Context get() = instance.applicationContext

        private lateinit var instance: BCApplication
        fun getInstance() = instance
    } init {
        // Runs during construction, so getInstance and appContext are usable even inside onCreate.
        instance = this
    }

    /**
     * Changes only on transitions: it receives true in onAvailable when the app was disconnected,
     * and false from markOffline.
     */
    val networkLiveData = MutableLiveData<Boolean>()

    /** 当前网络是否可用 */
    var isConnected = true

    /**
     * Used only to post and cancel offlineRunnable; the preLogin timeout uses the separate
     * uiHandler.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var networkCallback: NetworkCallback

    private val foregroundLiveData = MutableLiveData<Boolean>()
    /**
     * One Runnable instance is kept so that removeCallbacks in onAvailable can cancel the exact
     * delayed post made in onLost.
     */
    private val offlineRunnable: Runnable = Runnable { markOffline() }

    /** 请求退出应用的事件 */
    val eventLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }

    val environment: String get() = EnvironmentConfig.current().name

    /** wechatAuth's call, answered by WXEntryActivity when WeChat's SendAuth answer arrives. */
    var wechatAuthPendingResult: MethodChannel.Result? = null

    /**
     * Runs on the main looper after the onLost delay; postValue lets observers receive the change
     * on the main thread.
     */
    private fun markOffline() {
        isConnected = false
        networkLiveData.postValue(false)
    }

    override fun onCreate() {
        super<Application>.onCreate()

        PrefsStore.init(this)
        SharedPreferencesUtils.init(this)
        // JIGUANG collection authorization stays switched off while the privacy dialog has not
        // been accepted.
        if (PrivacyGate.needsPrivacyDialog()) {
            JCollectionAuth.setAuth(this, false)
        }
        // Makes onStart and onStop below fire when the app as a whole moves to the foreground or
        // the background, not per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        Toaster.init(this, CustomToastStyle(R.layout.toaster))
        // The delegate is added to the entries before install() runs.
        PluginManager.entries().add(HomePageDelegate())
        PluginManager.install()
        AppBootstrap.preInit(this)
        // The engine comes up asynchronously; registerNetworkCallback below does not wait for
        // onEngineReady.
        FlutterService.sharedInstance().setUpMainFlutterEngine(this, BCFlutterBoostDelegate()) { engine ->
            onEngineReady(engine)
        }
        registerNetworkCallback()
    }

    private fun onEngineReady(engine: FlutterEngine?) {
        // With a null engine, neither the channel nor the host APIs are registered, and appChannel
        // stays uninitialized.
        engine?.let {
            setUpMethodChannel()
            registerDartHandlers(it)
        }
    }

    /**
     * The messenger is read from the main engine again, so the double-bang below throws
     * NullPointerException if no main engine exists.
     */
    fun setUpMethodChannel() {
        val messenger = FlutterService.sharedInstance()
            .getMainFlutterEngine()
            ?.dartExecutor
            ?.getBinaryMessenger()
        // The Dart side must open a channel with exactly this name for its calls to reach
        // handleMethodCall.
        appChannel = MethodChannel(messenger!!, "baiying.baichuan.dev/app")
        appChannel.setMethodCallHandler { methodCall, result ->
            handleMethodCall(methodCall, result)
        }
    }

    /**
     * Binds the Pigeon-style host APIs to the engine's Dart executor so that Dart can call into
     * these native handlers.
     */
    fun registerDartHandlers(engine: FlutterEngine) {
        PluginRegistry.setUp(
            engine.dartExecutor,
            ChannelPlugin()
        )
        ConfigListener.setUp(
            engine.dartExecutor,
            object : ConfigListener {
                override fun onConfigChanged() {
                    // A config change from Dart re-runs PrefsStore.init so that the store reloads
                    // its values.
                    PrefsStore.init(applicationContext)
                }
            },
        )
        LoginHostApi.setUp(
            engine.dartExecutor,
            LoginHostHandler(),
        )
        NotificationPermissionHostApi.setUp(
            FlutterService.sharedInstance().getMainFlutterEngine()!!.dartExecutor,
            NotificationPermissionHandler(),
        )
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Assigned directly rather than posted, because ProcessLifecycleOwner delivers its
        // callbacks on the main thread.
        foregroundLiveData.value = true
        LogUtil.log("applifecycle", "onStart")
        // Marks the start of a foreground session; onStop reports the time elapsed since this
        // point.
        startTimeMillis = System.currentTimeMillis()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        foregroundLiveData.value = false
        LogUtil.log("applifecycle", "onStop")
        // Example: onStart at 1000 ms and onStop at 61000 ms give 60000 ms, which is passed to
        // Analytics.trackDuration.
        val duration = System.currentTimeMillis() - startTimeMillis
        Analytics.trackDuration("app", duration)
    }

    fun registerNetworkCallback() {
        connectivityManager = getSystemService(
            Context.CONNECTIVITY_SERVICE,
        ) as ConnectivityManager
        // The starting state only checks that an active network exists, not that it has internet
        // capability.
        val activeNetwork = connectivityManager.activeNetwork
        isConnected = activeNetwork != null
        networkCallback = object : NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // Remove runnable waiting offline
                mainHandler.removeCallbacks(offlineRunnable)

                // Make state from disconnected to connected reachable
                if (isConnected) return
                isConnected = true
                networkLiveData.postValue(true)
            }

            override fun onLost(network: Network) {
                super.onLost(network)

                // Make state from connected to disconnected delay
                if (!isConnected) return
                // Debounces the loss: if onAvailable fires within 2000 ms, it cancels this post
                // and no offline event is sent. For example, a loss at t=0 followed by
                // availability at t=1.5 s leaves isConnected true.
                mainHandler.postDelayed(offlineRunnable, 2000)
            }
        }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // Only networks with INTERNET capability trigger these callbacks.
        connectivityManager.requestNetwork(request, networkCallback)
    }

    /**
     * Dispatches on the method name. Most branches reply at once, but initJVerify, loginAuth,
     * preLogin and wechatAuth reply later from an SDK callback, a timeout or WXEntryActivity;
     * unknown names get notImplemented.
     */
    private fun handleMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        when (call.method) {
            "initJVerify" -> {
                Logger.d("methodCall", "init jverify")
                initVerify(result)
            }

            "initAppSDK" -> {
                Logger.d("methodCall", "init app sdk")
                AppBootstrap.init(applicationContext)
                result.success(null)
            }

            "wechatAuth" -> {
                Logger.d("methodCall", "wx login")
                sendWechatAuth(result)
            }

            "loginAuth" -> {
                Logger.d("methodCall", "login auth")
                startLoginAuth(result)
            }

            "preLogin" -> {
                Logger.d("methodCall", "pre login")
                startPreLogin(result)
            }

            "checkJVerifyInitSuccess" -> {
                Logger.d("methodCall", "check jverify init success")
                result.success(isVerifyInitSuccess)
            }

            "checkJVerifyEnable" -> {
                Logger.d("methodCall", "check jverify enable")
                result.success(isVerifyEnabled)
            }

            "clearPreLoginCache" -> {
                PreLoginCache.clear()
                result.success(null)
            }

            "isWXInstalled" -> {
                Logger.d("methodCall", "check wx installed = " + Build.VERSION.RELEASE)
                result.success(WXEntryActivity.wxApi().isWXAppInstalled())
            }

            "isValidPreLoginCache" -> {
                Logger.d("methodCall", "is valid pre login cache")
                result.success(JVerificationInterface.isValidePreloginCache(applicationContext))
            }

            "getAppVersion" -> {
                Logger.d("methodCall", "get app version")
                result.success(DeviceInfo.appVersion)
            }

            "showToast" -> {
                // A missing argument skips the toast, but the call is still answered with
                // success(null), so Dart never waits.
                val args: String? = call.arguments()
                args?.let {
                    LogUtil.log("showToast", it)
                    ToastUtils.show(it)
                }
                result.success(null)
            }

            "openUrl" -> {
                Logger.d("methodCall", "open url")
                val args: String? = call.arguments()
                args?.let {
                    LogUtil.log("openUrl", it)
                    WebViewJsBridge.openUrl(url = it)
                }
                result.success(null)
            }

            "getDeviceId" -> {
                Logger.d("methodCall", "get device id")
                result.success(DeviceInfo.deviceId)
            }

            "currentPrivacyVersion" -> {
                // Always answers with the constant 2.
                result.success(2)
            }

            "needsToShowPrivacyUpdate" -> {
                result.success(PrivacyGate.isPrivacyAgreementOutdated())
            }

            "exitApp" -> {
                Logger.d("methodCall", "exit app")
                // Only posts an event on eventLiveData; whatever observes it decides how the app
                // exits.
                requestExit()
                result.success(null)
            }

            "getEnvironment" -> {
                Logger.d("methodCall", "get environment")
                result.success(environment)
            }

            "canSwitchEnvironment" -> {
                result.success(true)
            }

            "getPushChannel" -> {
                result.success(BCPushMessageReceiver.pushChannel)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * The reply is sent from the SDK's init callback as a map with code and result; debug mode is
     * switched off after init has been started.
     */
    fun initVerify(result: MethodChannel.Result) {
        JVerificationInterface.init(applicationContext, object : RequestCallback<String> {
            override fun onResult(code: Int, msg: String) {
                Logger.d("jverify", "init result code = $code, msg = $msg")
                result.success(mapOf("code" to code, "result" to msg))
            }
        })
        JVerificationInterface.setDebugMode(false)
    }

    fun startLoginAuth(result: MethodChannel.Result) {
        // jsonObj is sent as a string because Flutter's standard codec cannot encode a JSONObject.
        JVerificationInterface.loginAuth(
            applicationContext,
            10000,
            object : VerifyListener {
                override fun onResult(code: Int, content: String, operator: String, jsonObj: JSONObject) {
                    Logger.d("jverify", "loginAuth result code = $code, operatorType = $operator, extra = $jsonObj")
                    result.success(
                        mapOf(
                            "code" to code,
                            "loginToken" to content,
                            "operatorType" to operator,
                            "extra" to jsonObj.toString()
                        )
                    )
                }
            })
    }

    fun startPreLogin(result: MethodChannel.Result) {
        // A fallback reply is posted before the SDK call, so a result given during the call finds it.
        val timeoutRunnable = createTimeoutTask(result, "-1000")
        // Runs on uiHandler, the same handler the listener checks with hasCallbacks, so both sides
        // see the same queue.
        uiHandler.postDelayed(timeoutRunnable, 10000L)
        JVerificationInterface.preLogin(
            applicationContext,
            10000,
            object : PreLoginListener {
                override fun onResult(
                    code: Int,
                    content: String,
                    operator: String,
                    securityNum: String,
                    jsonObj: JSONObject
                ) {
                    Logger.d("jverify", "preLogin result code = $code, msg = $content, operatorType = $operator, mobile = $securityNum, extra = $jsonObj")
                    // Cancels the fallback so an SDK result arriving in time is the reply sent; one
                    // arriving after the fallback has answered is dropped (a call answers once).
                    if (!HandlerCompat.hasCallbacks(uiHandler, timeoutRunnable)) return
                    uiHandler.removeCallbacks(timeoutRunnable)
                    result.success(mapOf(
                        "code" to code,
                        "content" to content,
                        "operatorType" to operator,
                        "mobile" to securityNum,
                        "extra" to jsonObj.toString(),
                    ))
                }
            })
    }

    fun sendWechatAuth(result: MethodChannel.Result) {
        // Sends the request and keeps result; WXEntryActivity.onResp answers it.
        wechatAuthPendingResult = result
        val req = SendAuth.Req()
        // Asks WeChat for the user-info scope; the result returns through WXEntryActivity, not
        // this method.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_login_baixiaoying"
        WXEntryActivity.wxApi().sendReq(req)
    }

    /**
     * The Runnable answers the call through replyTimeout when the delay passes before the SDK
     * listener removes it.
     */
    fun createTimeoutTask(result: MethodChannel.Result, code: String) = Runnable {
        replyTimeout(result)
    }

    /**
     * The timeout reply carries the code as the string "7001", while SDK replies carry Int codes,
     * so Dart must handle both types.
     */
    private fun replyTimeout(result: MethodChannel.Result) {
        result.success(mapOf("code" to "7001"))
    }

    /** 检查JVerification是否可用 */
    val isVerifyEnabled: Boolean get() {
        // Asks the SDK on every read, with no caching, and likewise for isVerifyInitSuccess.
        return JVerificationInterface.checkVerifyEnable(applicationContext)
    }

    /** 检查JVerification是否初始化完成 */
    val isVerifyInitSuccess: Boolean get() {
        return JVerificationInterface.isInitSuccess()
    }

    /** 请求退出 */
    fun requestExit() {
        // postValue allows this to be called from any thread; observers get true on the main
        // thread.
        eventLiveData.postValue(true)
    }

    /** 应用前后台状态 */
    fun foregroundState(): LiveData<Boolean> = foregroundLiveData

    /** 应用是否在前台 */
    fun isForeground() = foregroundLiveData.value == true

    /**
     * Created lazily on the main looper the first time startPreLogin posts a timeout.
     */
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Stays 0 until the first onStart, which always comes before onStop from the process
     * lifecycle.
     */
    private var startTimeMillis: Long = 0L
}
