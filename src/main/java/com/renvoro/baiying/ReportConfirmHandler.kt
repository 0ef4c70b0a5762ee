/*
 * Forwards a non-empty report payload to the main activity as "showReportConfirm".
 */
package com.renvoro.baiying

object ReportConfirmHandler : (String?) -> Unit {
    override fun invoke(payload: String?) {
        if (payload.isNullOrEmpty()) return
        MainActivity.getInstance().send("showReportConfirm", payload)
    }
}
