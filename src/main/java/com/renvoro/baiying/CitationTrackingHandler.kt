package com.renvoro.baiying

/**
 * A null or empty map is dropped, so no "showCitationTracking" event is sent.
 */
object CitationTrackingHandler : (Map<String, Any?>?) -> Unit {
    override fun invoke(p1: Map<String, Any?>?) {
        if (p1.isNullOrEmpty()) return
        MainActivity.eventBridge.current().send("showCitationTracking", p1)
    }
}
