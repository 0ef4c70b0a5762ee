package app.event

import com.jeremyliao.liveeventbus.core.LiveEvent

/** LiveEventBus event: the app was opened from a push notification. */
class PushEvent : LiveEvent
