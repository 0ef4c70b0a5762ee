/*
 * Shows any non-null message as a toast, including an empty one.
 */
package com.renvoro.baiying

import app.bridge.ToastUtils

object LogMessageHandler : (String?) -> Unit {
    override fun invoke(message: String?) {
        if (message == null) return
        ToastUtils.show(message)
    }
}
