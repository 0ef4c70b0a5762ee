/*
 * Forwards a non-empty dislike feedback string to the main activity as "showDislikeFeedback".
 */
package com.renvoro.baiying

object DislikeFeedbackHandler : (String?) -> Unit {
    override fun invoke(payload: String?) {
        if (payload.isNullOrEmpty()) return
        MainActivity.getInstance().send("showDislikeFeedback", payload)
    }
}
