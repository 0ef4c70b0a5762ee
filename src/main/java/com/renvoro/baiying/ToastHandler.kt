/*
 * Shows a toast for a non-empty message and skips empty ones.
 */
package com.renvoro.baiying

import app.bridge.ToastUtils

object ToastHandler : (String) -> Unit {
    override fun invoke(message: String) {
        if (message.isNotEmpty()) {
            ToastUtils.show(message)
        }
    }
}
