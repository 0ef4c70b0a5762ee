// Stand-in for JVerification's RequestCallback (not served): the answer to a request such as init.
package cn.jiguang.verifysdk.api

interface RequestCallback<T> {
    fun onResult(code: Int, msg: T)
}
