/*
 * Prepares a com.tencent.smtt WebView for the signed-in user. applySettings first stores the
 * session token as a cookie, then tags the user agent with the app version and fixes zoom, storage
 * and rendering options. loadWithSession also adds the token to the URL through
 * WebViewJsBridge.appendToken before loading.
 */
package app.chat.file

import app.bridge.LogUtil
import app.bridge.WebViewJsBridge
import com.renvoro.baiying.model.BCUser
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView

object WebViewHelper {
    /** 设置认证 Cookie */
    fun setSessionCookie(url: String) {
        val token = BCUser.token
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // The cookie is set for the given URL under the name next-auth.session-token; the callback
        // only logs whether it was stored.
        cookieManager.setCookie(url, "next-auth.session-token=$token") { success ->
            LogUtil.log("setCookie", "onReceiveValue: $success")
        }
        cookieManager.flush()
    }

    /** 应用标准 WebView 设置 */
    fun applySettings(webView: WebView, url: String) {
        setSessionCookie(url)
        // The version name is read from the app's package info and appended to the existing user
        // agent string.
        val versionName = webView.context.packageManager
            .getPackageInfo(webView.context.applicationContext.packageName, 0).versionName
        val ua = webView.settings.userAgentString
        webView.settings.userAgentString = "$ua _bc_app_version: $versionName"
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptEnabled = true
        webView.settings.textZoom = 100
        webView.settings.setSupportZoom(false)
        WebView.setWebContentsDebuggingEnabled(false)
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
        webView.overScrollMode = WebView.OVER_SCROLL_IF_CONTENT_SCROLLS
    }

    /** 加载 URL 前先设置 token */
    fun loadWithSession(webView: WebView, url: String) {
        val token = BCUser.token
        webView.loadUrl(WebViewJsBridge.appendToken(url, token))
    }
}
