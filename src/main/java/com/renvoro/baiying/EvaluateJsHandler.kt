/*
 * Runs a JavaScript string in the given activity's web view through WebViewJsBridge.
 */
package com.renvoro.baiying

import app.bridge.WebViewJsBridge

class EvaluateJsHandler(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(script: String) {
        WebViewJsBridge.evaluateJs(activity.webView, script)
    }
}
