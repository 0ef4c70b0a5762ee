package app.event

import com.jeremyliao.liveeventbus.core.LiveEvent

/** LiveEventBus event: the sign-in state changed; web pages re-read BCUser.token. */
class TokenRefreshEvent : LiveEvent
