package com.renvoro.baiying

/**
 * Forwards non-empty text as a "showReportConfirm" event; null or empty text is dropped.
 */
object ReportConfirmHandler : (String?) -> Unit {
    override fun invoke(p1: String?) {
        if (p1.isNullOrEmpty()) return
        MainActivity.eventBridge.current().send("showReportConfirm", p1)
    }
}
