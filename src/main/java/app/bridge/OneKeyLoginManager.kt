package app.bridge

import analytics.Analytics
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.VerifyListener
import com.renvoro.baiying.BCApplication
import org.json.JSONObject

/**
 * One-tap login through JVerification, started by the web page. The result goes to Dart with
 * "gotoLogin" (the app channel's login method), which signs in with the token or shows its login page.
 */
object OneKeyLoginManager {
    /** A pre-login has succeeded, so loginAuth can be asked; a loginAuth uses it up. */
    var preLoginReady = false
    var operatorType = ""

    fun reportEvent(event: String) = Analytics.trackEvent("onekeylogin", event)

    fun startOneKeyLogin(from: String) {
        if (!preLoginReady) {
            BCApplication.appChannel.invokeMethod("gotoLogin", mapOf("from" to from))
            return
        }
        // Same request and reply fields as BCApplication.startLoginAuth.
        JVerificationInterface.loginAuth(BCApplication.appContext, 10000, object : VerifyListener {
            override fun onResult(code: Int, content: String, operator: String, jsonObj: JSONObject) {
                LogUtil.log("jverify", "one key login result code = $code, operatorType = $operator")
                preLoginReady = false
                BCApplication.appChannel.invokeMethod(
                    "gotoLogin",
                    mapOf(
                        "from" to from,
                        "code" to code,
                        "loginToken" to content,
                        "operatorType" to operator.ifEmpty { operatorType },
                        "extra" to jsonObj.toString()
                    )
                )
            }
        })
    }
}
