/*
 * Builds and runs JavaScript in a WebView, appends a token query parameter to URLs and opens URLs
 * in a Custom Tab. evaluateJs posts the work to the main thread, where runJs evaluates the script
 * and only logs the value that comes back.
 */
package app.bridge

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.tencent.smtt.sdk.WebView

object WebViewJsBridge {
    private fun runJs(jsString: String, webView: WebView)
    {
        LogUtil.log("runJS","runJS: $jsString")
        webView.evaluateJavascript(
            jsString
        ) { value -> onJsValueReceived(value) }
    }

    private fun onJsValueReceived(value: String?) {
        LogUtil.log("jsValueCallback","onReceivedValue: $value")
    }

    fun evaluateJs(webView: WebView, jsString: String)
    {
        MainHandler.post {
            runJs(jsString, webView)
        }
    }

    fun buildDispatchScript(action:String,jsonData:String): String {
        // String.raw keeps backslashes in jsonData as written, and trimIndent drops the leading
        // newline and the indent, so the result is one line ending in a semicolon.
        return ("\n" +
                "    window.__BC_EXTERNAL_STORE__.dispatch(`$action`, String.raw`$jsonData`);\n").trimIndent()
    }

    fun buildCallbackScript(callback: String, jsonData: String): String {
        return  "$callback(`$jsonData`)"
    }

    fun appendToken(url:String,token:String): String {
        // Leaves the URL unchanged when the token is empty or any "token=" text is already
        // present; otherwise "a?x=1" becomes "a?x=1&token=T" and "a" becomes "a?token=T".
        if(token.isNotEmpty() && !url.contains("token="))
        {
            var urlWithToken = url;
            if(url.contains("?"))
            {
                urlWithToken = "$url&token=$token";
            }else{
                urlWithToken = "$url?token=$token";
            }
            return urlWithToken;
        }
        return url;
    }

    fun openUrl(context:Context?=null,url: String) {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        val uri = Uri.parse(url)
        // Falls back to the top activity and returns without doing anything when neither is
        // available.
        val ctx: Context = context ?: ActivityStack.getTopActivity() ?: return
        customTabsIntent.launchUrl(ctx, uri)
    }
}
