/*
 * Sends pigeon messages from the fake Dart end to host APIs under the flutter_module prefix, then
 * checks the replies and side effects. Login notices update BCUser and post token refresh events.
 * A config-change notice makes PrefsStore re-read the Dart preferences. Notification queries
 * answer from the NotificationManager state, and the settings screen is opened. send() encodes
 * with the given codec, idles the main looper so the handler finishes, and returns the decoded
 * reply: a single null for a void success, a result item, or an error list.
 */
package com.renvoro.baiying

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.Observer
import app.asr.NotificationPermissionHostApi
import app.asr.NotificationRequest
import app.asr.NotificationResult
import app.bridge.NativeConfigApi
import app.bridge.PrefsStore
import app.event.TokenRefreshEvent
import com.idlefish.flutterboost.FlutterBoost
import com.jeremyliao.liveeventbus.LiveEventBus
import com.renvoro.baiying.model.BCUser
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** BCAppInfoApi is tested in MainActivityTest (it is set up when the home page is created). */
@RunWith(RobolectricTestRunner::class)
class PigeonApisTest {
    private val app = RuntimeEnvironment.getApplication() as BCApplication
    /**
     * The preferences file the Dart side writes to; its keys carry a flutter. prefix.
     */
    private val prefs = app.getSharedPreferences("FlutterSharedPreferences", 0)
    private val dart get() = FlutterBoost.instance().engine.dartExecutor.dartEnd

    /**
     * The codec defaults to the standard one; the notification API needs its own codec for its
     * request and result types.
     */
    @Suppress("UNCHECKED_CAST")
    private fun send(api: String, message: Any?, codec: MessageCodec<*> = StandardMessageCodec.INSTANCE) =
        dart.sendToHost("dev.flutter.pigeon.flutter_module.$api", message, codec as MessageCodec<Any>)
            .also { shadowOf(Looper.getMainLooper()).idle() }.value

    @Test
    fun loginNoticesUpdateTheUserAndTellDartOfEachWrite() {
        var refreshes = 0
        // Counts every TokenRefreshEvent posted on the bus.
        LiveEventBus.get(TokenRefreshEvent::class.java).observeForever(Observer { refreshes++ })
        val configChanged = "dev.flutter.pigeon.flutter_module.BCSharedPreferencesChangedN.notifyConfigChanged"
        // Answers the host's config-changed notices with a void reply, so every write can be
        // counted from dart.received.
        @Suppress("UNCHECKED_CAST")
        dart.onMessage(configChanged, NativeConfigApi.codec as MessageCodec<Any>) { _, _ -> listOf(null) }
        fun state() = BCUser.getBannedLiveData().value to BCUser.getMutedLiveData().value

        prefs.edit().putString("flutter.token.prod", "tok").putLong("flutter.status.prod", 3).commit() // Dart stores a banned user
        // notifyLoginSuccess reads the token and status Dart stored. Status 3 gives banned true
        // and muted false; status 2 gives the reverse.
        assertEquals(listOf(null), send("LoginHostApi.notifyLoginSuccess", null))
        assertEquals(true to false, state())
        prefs.edit().putLong("flutter.status.prod", 2).commit()
        send("LoginHostApi.notifyLoginSuccess", null)
        assertEquals(false to true, state())
        // notifyLoginInterrupted keeps the state but still posts a refresh, which makes three.
        assertEquals(listOf(null), send("LoginHostApi.notifyLoginInterrupted", null))
        assertEquals(false to true, state())
        assertEquals(3, refreshes)

        // Logout clears the token, sets the status to 0, clears both flags and posts the fourth
        // refresh.
        assertEquals(listOf(null), send("LoginHostApi.notifyLogout", null))
        assertFalse(BCUser.hasToken())
        assertEquals(0, BCUser.getStatus())
        assertEquals(false to false, state())
        assertEquals(4, refreshes)
        assertEquals(2, dart.received.count { it.channel == configChanged }) // token and status written through PrefsStore
    }

    @Test
    fun configChangeFromDartReloadsPreferences() {
        // Points PrefsStore at a different file by reflection, so reading "test" afterwards shows
        // that the notice made it reload the Dart preferences.
        PrefsStore::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }
            .set(null, app.getSharedPreferences("stale", 0))
        prefs.edit().putString("flutter.environment", "test").commit()
        assertEquals(listOf(null), send("BCSharedPreferencesChangedF.notifyConfigChanged", null))
        assertEquals("test", PrefsStore.getEnvironment())
    }

    @Test
    fun notificationPermissionAnswersThroughItsCodecAndErrorsAsThreeElementList() {
        val codec = NotificationPermissionHostApi.codec
        val request = listOf(NotificationRequest(listOf("chat")))
        // With the permission granted, both answers follow the NotificationManager enabled flag:
        // true, then false.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(true)
        assertEquals(listOf(NotificationResult(true)), send("BCNotificationPermissionInfo.requestNotificationAuthorization", request, codec))
        notifications.setNotificationsEnabled(false)
        assertEquals(listOf(NotificationResult(false)), send("BCNotificationPermissionInfo.requestNotificationPopups", request, codec))

        // openAppSystemSettings answers a void reply and starts the app notification settings for
        // this package.
        assertEquals(listOf(null), send("BCNotificationPermissionInfo.openAppSystemSettings", request, codec))
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS to app.packageName, settings.action to settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // Once unresolvable starts throw, the reply is a three-item error list whose first item is
        // the exception's simple class name.
        shadowOf(app).checkActivities(true) // a phone without that settings screen: the handler throws
        val error = send("BCNotificationPermissionInfo.openAppSystemSettings", request, codec) as List<*>
        assertEquals(3, error.size)
        assertEquals("ActivityNotFoundException", error[0])
    }
}
