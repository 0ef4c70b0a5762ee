package login

import app.event.TokenRefreshEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.renvoro.baiying.LoginHostApi
import com.renvoro.baiying.model.BCUser

/**
 * Dart's sign-in notices. Dart keeps the token and status in the shared preferences BCUser
 * reads; the user's state is refreshed from them and open web pages get the token again.
 */
class LoginHostHandler : LoginHostApi {
    override fun notifyLoginInterrupted() = refreshPages()

    override fun notifyLoginSuccess() {
        BCUser.setBanned(BCUser.isBanned())
        BCUser.refreshMuted()
        refreshPages()
    }

    override fun notifyLogout() {
        BCUser.setToken("")
        BCUser.setStatus(0)
        BCUser.setBanned(false)
        BCUser.refreshMuted()
        refreshPages()
    }

    private fun refreshPages() = LiveEventBus.get(TokenRefreshEvent::class.java).post(TokenRefreshEvent())
}
