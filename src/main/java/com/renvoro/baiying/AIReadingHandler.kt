/*
 * Forwards a non-empty AI reading payload to the main activity as "showAIReading".
 */
package com.renvoro.baiying

object AIReadingHandler : (Map<String, Any?>?) -> Unit {
    override fun invoke(payload: Map<String, Any?>?) {
        if (payload.isNullOrEmpty()) return
        MainActivity.getInstance().send("showAIReading", payload)
    }
}
