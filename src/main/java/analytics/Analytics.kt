package analytics

import app.log.Logger

/**
 * The app's analytics facade. Each event goes to the log, tagged with the push registration id
 * once JPush has given one.
 */
object Analytics {
    private const val TAG = "analytics"
    private var registrationId: String? = null

    fun setRegistrationId(id: String?) {
        registrationId = id
        Logger.i(TAG, "registrationId = $id")
    }

    fun trackEvent(page: String, event: String, params: Map<String, Any?> = emptyMap()) =
        Logger.i(TAG, "page = $page, event = $event, params = $params, registrationId = $registrationId")

    fun trackPage(page: String, event: String) = trackEvent(page, event)
    fun trackPageEvent(page: String, event: String) = trackEvent(page, event)
    fun trackClick(page: String, event: String) = trackEvent(page, event)
    fun logEvent(page: String, event: String) = trackEvent(page, event)
    fun trackDuration(page: String, millis: Long) = trackEvent(page, "duration", mapOf("millis" to millis))
}
