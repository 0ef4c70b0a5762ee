package com.renvoro.baiying

import app.bridge.LogUtil

/**
 * Only the message text is logged, under the "retrofit" tag.
 */
object ErrorLogger : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
        LogUtil.log("retrofit", "onError: $p2")
    }
}
