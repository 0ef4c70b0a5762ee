package com.renvoro.baiying

/**
 * Null or empty text is dropped before the "showDislikeFeedback" event is sent.
 */
object DislikeFeedbackHandler : (String?) -> Unit {
    override fun invoke(p1: String?) {
        if (p1.isNullOrEmpty()) return
        MainActivity.eventBridge.current().send("showDislikeFeedback", p1)
    }
}
