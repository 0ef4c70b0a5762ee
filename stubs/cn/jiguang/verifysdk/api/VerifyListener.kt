// Stand-in for JVerification's VerifyListener (not served): the answer to loginAuth.
package cn.jiguang.verifysdk.api

import org.json.JSONObject

interface VerifyListener {
    fun onResult(code: Int, content: String, operator: String, jsonObj: JSONObject)
}
