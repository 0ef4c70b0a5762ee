/*
 * Receives push SDK callbacks and forwards the push registration ID to Analytics from either of
 * two callbacks. Its companion holds the channel name that DeepLinkActivity writes after parsing a
 * notification payload.
 */
package com.renvoro.baiying.dispatch.push

import android.content.Context
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.service.JPushMessageReceiver
import app.bridge.LogUtil
import analytics.Analytics

class BCPushMessageReceiver : JPushMessageReceiver() {
    companion object {
        /**
         * Process-wide; stays "" until a payload with a mapped rom_type is parsed.
         */
        var pushChannel: String = ""
    }

    override fun onCommandResult(context: Context?, message: CmdMessage?) {
        super.onCommandResult(context, message)
        // Only results with cmd 2005 are treated as carrying the registration ID in msg.
        if (message?.cmd == 2005) {
            Analytics.setRegistrationId(message.msg)
            LogUtil.log("pushid:onCommandResult", "registrationID: ${message.msg}")
        }
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        registrationId?.let {
            Analytics.setRegistrationId(it)
            LogUtil.log("pushid:onRegister", "registrationID: $it")
        }
    }
}
