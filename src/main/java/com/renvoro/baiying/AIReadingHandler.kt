package com.renvoro.baiying

/**
 * A null or empty map is dropped before the "showAIReading" event.
 */
object AIReadingHandler : (Map<String, Any?>?) -> Unit {
    override fun invoke(p1: Map<String, Any?>?) {
        if (p1.isNullOrEmpty()) return
        MainActivity.eventBridge.current().send("showAIReading", p1)
    }
}
