// Stand-in for JPush's JPushMessageReceiver (not served): the base of the app's push receiver. It
// turns the push service's RECEIVER_MESSAGE broadcast into callbacks: extra "registration_id" ->
// onRegister; extras "cmd" (Int) and "msg" -> onCommandResult.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CmdMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION) return
        intent.getStringExtra(EXTRA_REGISTRATION_ID)?.let { onRegister(context, it) }
        if (intent.hasExtra(EXTRA_CMD)) {
            onCommandResult(context, CmdMessage(intent.getIntExtra(EXTRA_CMD, 0), intent.getStringExtra(EXTRA_MSG) ?: ""))
        }
    }

    open fun onRegister(context: Context?, registrationId: String?) {}

    open fun onCommandResult(context: Context?, message: CmdMessage?) {}

    companion object {
        const val ACTION = "cn.jpush.android.intent.RECEIVER_MESSAGE"
        const val EXTRA_REGISTRATION_ID = "registration_id"
        const val EXTRA_CMD = "cmd"
        const val EXTRA_MSG = "msg"
    }
}
