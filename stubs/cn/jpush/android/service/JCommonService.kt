// Stand-in for JPush's JCommonService (not served): the base of the app's push service, which the
// push SDK binds to (action cn.jiguang.user.service.action).
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder = Binder()
}
