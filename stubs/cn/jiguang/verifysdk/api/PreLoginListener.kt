// Stand-in for JVerification's PreLoginListener (not served): the answer to preLogin.
package cn.jiguang.verifysdk.api

import org.json.JSONObject

interface PreLoginListener {
    fun onResult(code: Int, content: String, operator: String, securityNum: String, jsonObj: JSONObject)
}
