/*
 * Takes string messages posted from page JavaScript through the inner JsInterface and moves them
 * onto the UI thread. There it parses each message into an action and a data map, then routes the
 * action to a handler. Handlers either call native helpers or evaluate a script back into the
 * WebView. The activity and WebView are held weakly, so handlers that need them do nothing once
 * either is gone.
 */
package app.jsbridge

import android.app.Activity
import android.webkit.JavascriptInterface
import app.bridge.BridgeMessageParser
import app.bridge.CrashLogger
import app.bridge.DeviceInfo
import app.bridge.LogUtil
import app.bridge.OneKeyLoginManager
import app.bridge.ToastUtils
import app.bridge.WebViewJsBridge
import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.activity.BaseWebActivity
import com.renvoro.baiying.model.BCUser
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebView
import java.lang.ref.WeakReference

open class JsBridge(activity: Activity, webView: WebView) {

    /**
     * Weak references keep the bridge from holding the activity or WebView alive; handlers that
     * need them re-read them and return early when cleared.
     */
    private val activityRef = WeakReference(activity)
    private val webViewRef  = WeakReference(webView)
    private val channelName = "js_message"

    /**
     * The operator type is read from the pendingPrompt key and becomes an empty string when that
     * key is absent or not a string; login always starts with "chat".
     */
    fun login(map: Map<String, Any?>) {
        OneKeyLoginManager.preLoginReady = true
        OneKeyLoginManager.operatorType  = map["pendingPrompt"] as? String ?: ""
        OneKeyLoginManager.startOneKeyLogin("chat")
    }

    fun finishActivity() {
        val activity = activityRef.get() ?: return
        activity.finish()
    }

    /**
     * Routes the "function:" action by its fn field. A missing fn becomes an empty string and,
     * like any unknown name, returns false to dispatchAction.
     */
    fun handleFunctionCall(map: Map<String, Any?>) : Boolean {
        when (map["fn"] as? String ?: "") {
            "bc:token" -> sendToken(map)
            "user:app:info" -> handleAppInfo(map)
            else -> return false
        }
        return true
    }

    /**
     * jsCallback must be present and a String, since the hard cast throws otherwise; the device
     * info goes back as Gson JSON.
     */
    fun handleAppInfo(map: Map<String, Any?>) {
        val webView = webViewRef.get() ?: return
        val info = DeviceInfo.deviceInfo
        val jsCallback = map["jsCallback"] as String
        val dataJson = Gson().toJson(info)
        val script = WebViewJsBridge.buildCallbackScript(jsCallback, dataJson)
        WebViewJsBridge.evaluateJs(webView, script)
    }

    /**
     * The map is unused; the token is pushed as a dispatch under "function:" rather than through a
     * jsCallback.
     */
    fun sendToken(map: Map<String, Any?>) {
        val webView = webViewRef.get() ?: return
        val script = WebViewJsBridge.buildDispatchScript("function:", BCUser.token)
        WebViewJsBridge.evaluateJs(webView, script)
    }

    fun hapticFeedback(map: Map<String, Any?>) {
        DeviceInfo.vibrate()
    }

    /**
     * 调度 postMessage 分发的 action
     *
     * @param action  action 名（已从消息中解析）
     * @param dataMap data 字段（解析后的 Map）
     * @return true = 已被本类处理，false = 未识别
     */
    open fun dispatchAction(action: String, dataMap: Map<String, Any?>): Boolean {
        // A recognized action returns true even when its handler no-ops on a cleared reference.
        // Only "function:" passes on its own result, so action "function:" with fn "x" yields
        // false.
        when (action) {
            "app:login"         -> login(dataMap)
            "open:url:page"     -> openUrlPage(dataMap)
            "picture:view:open" -> openPictureView(dataMap)
            "app:show:loading"  -> showLoading(dataMap)
            "toast:show"        -> showToast(dataMap)
            "open:url:native:page" ->  openNativePage(dataMap)
            "app:close:page"    -> finishActivity()
            "function:"         -> return handleFunctionCall(dataMap)
            "haptic:feedback"   -> hapticFeedback(dataMap)
            else                -> return false
        }
        return true
    }

    /**
     * url defaults to empty and portrait to true, and the whole map is re-serialized for the new
     * page. Failures are logged and reported, not thrown.
     */
    fun openNativePage(dataMap: Map<String, Any?>) {
        val activity = activityRef.get() ?: return

        try{
            val url = dataMap["url"] as? String ?: ""
            val isPortrait = dataMap["portrait"] as? Boolean ?: true
            BaseWebActivity.launch(activity, url, Gson().toJson(dataMap), isPortrait)
        } catch (e: Exception) {
            LogUtil.log(channelName, "handleOpenNewWebPageAction Error: $e")
            CrashLogger.logCustom(Exception("open:url:native:page", e), "WebView")
        }
    }

    fun openUrlPage(dataMap: Map<String, Any?>) {
        val activity = activityRef.get() ?: return
        (dataMap["url"] as? String)?.let { WebViewJsBridge.openUrl(activity, it) }
    }

    /**
     * This path uses the MainActivity singleton, not activityRef, and sends nothing for an empty
     * map.
     */
    fun openPictureView(dataMap: Map<String, Any?>) {
        if (dataMap.isNotEmpty()) MainActivity
            .getInstance().send("pictureView", dataMap)
    }

    /**
     * Only a Boolean show value is forwarded; anything else is ignored.
     */
    fun showLoading(dataMap: Map<String, Any?>) {
        (dataMap["show"] as? Boolean)?.let { MainActivity
            .getInstance().send("showLoading", it) }
    }

    fun showToast(dataMap: Map<String, Any?>) {
        ToastUtils.show(dataMap["text"] as? String ?: "")
    }

    inner class JsInterface  {
        @JavascriptInterface
        fun postMessage(msg: String) {
            LogUtil.log(channelName, msg)

            // JavaScript-interface calls arrive off the main thread, so work is posted to the UI
            // thread; with no activity the message is dropped after logging.
            val activity = activityRef.get() ?: return
            activity.runOnUiThread { runMessage(msg, this@JsBridge) }
        }

        private fun runMessage(msg: String, bridge: JsBridge) {
            // A null parse result drops the message, and the dispatch result is discarded;
            // this@JsBridge lets subclass overrides of dispatchAction apply.
            val (action, dataMap) = BridgeMessageParser.parseBridgeMessage(msg) ?: return
            bridge.dispatchAction(action, dataMap)
        }
    }
}
