package app.asr

/** Pigeon message from Dart; its fields are kept as sent (nothing native reads them). */
class NotificationRequest(private val values: List<Any?>) {
    companion object {
        fun fromList(list: List<Any?>) = NotificationRequest(list)
    }

    fun toList(): List<Any?> = values
}

/** Pigeon reply: whether the app may post notifications. */
data class NotificationResult(val granted: Boolean) {
    companion object {
        fun fromList(list: List<Any?>) = NotificationResult(list[0] as Boolean)
    }

    fun toList(): List<Any?> = listOf(granted)
}
