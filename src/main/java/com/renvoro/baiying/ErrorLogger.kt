/*
 * Logs each reported error message under the "retrofit" tag, without the code.
 */
package com.renvoro.baiying

import app.bridge.LogUtil

object ErrorLogger : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        LogUtil.log("retrofit", "onError: $message")
    }
}
