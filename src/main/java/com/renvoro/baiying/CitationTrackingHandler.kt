/*
 * Forwards a non-empty citation payload to the main activity as "showCitationTracking".
 */
package com.renvoro.baiying

object CitationTrackingHandler : (Map<String, Any?>?) -> Unit {
    override fun invoke(payload: Map<String, Any?>?) {
        if (payload.isNullOrEmpty()) return
        MainActivity.getInstance().send("showCitationTracking", payload)
    }
}
