package com.renvoro.baiying

import app.bridge.ToastUtils

/**
 * Only null is skipped here; an empty string still reaches ToastUtils.show.
 */
object LogMessageHandler : (String?) -> Unit {
    override fun invoke(p1: String?) {
        if (p1 == null) return
        ToastUtils.show(p1)
    }
}
