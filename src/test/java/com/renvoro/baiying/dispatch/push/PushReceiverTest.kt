/*
 * Sends the push service's broadcast to the app's receiver and checks which registration ids are
 * passed on to the analytics log. It also checks that the push service resolves by its SDK action.
 * broadcast clears the log first, so each result holds only that one broadcast's analytics lines.
 */
package com.renvoro.baiying.dispatch.push

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    /** What the push service broadcasts to the app's receiver; returns the registration ids Analytics was given. */
    private fun broadcast(extras: Intent.() -> Unit): List<String> {
        ShadowLog.clear()
        // Addressed to this package, with the package name as its category, so only the app's own
        // receiver gets it.
        app.sendBroadcast(Intent("cn.jpush.android.intent.RECEIVER_MESSAGE").addCategory(app.packageName).setPackage(app.packageName).apply(extras))
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowLog.getLogsForTag("analytics").map { it.msg }
    }

    @Test
    fun registrationIdReachesAnalytics() {
        assertEquals(listOf("registrationId = rid-1"), broadcast { putExtra("registration_id", "rid-1") })
        // An id can arrive either in registration_id or, with command 2005, in msg.
        assertEquals(listOf("registrationId = rid-2"), broadcast { putExtra("cmd", 2005).putExtra("msg", "rid-2") })
        // Other command results are not registration ids.
        assertEquals(emptyList<String>(), broadcast { putExtra("cmd", 2004).putExtra("msg", "x") })
    }

    @Test
    fun pushServiceIsDeclaredForTheSdk() {
        // Resolved by action within the package, so the manifest must declare BCPushService with
        // that intent filter.
        val service = app.packageManager.resolveService(Intent("cn.jiguang.user.service.action").setPackage(app.packageName), 0)
        assertEquals(BCPushService::class.java.name, service!!.serviceInfo.name)
    }
}
