/*
 * Answers Dart's notification permission calls by asking through PermissionHelper and replying
 * with whether notifications are now enabled.
 */
package app.permission

import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import app.asr.NotificationPermissionHostApi
import app.asr.NotificationRequest
import app.asr.NotificationResult
import app.bridge.ActivityStack
import com.renvoro.baiying.BCApplication

/**
 * Notification permission for Dart. On Android both requests are the one system dialog
 * (POST_NOTIFICATIONS from Android 13, asked from the top activity); the reply is the state after it.
 */
class NotificationPermissionHandler : NotificationPermissionHostApi {
    /**
     * Reads the live system state, so changes made in system settings show up too.
     */
    private fun state() = NotificationResult(NotificationManagerCompat.from(BCApplication.appContext).areNotificationsEnabled())

    override fun requestAuthorization(notificationRequest: NotificationRequest, callback: (Result<NotificationResult>) -> Unit) {
        // The same reply runs on grant and on denial, so Dart gets the current state and never an
        // error.
        val answer = { callback(Result.success(state())) }
        PermissionHelper.request(ActivityStack.getTopActivity() ?: BCApplication.appContext, PermissionType.NOTIFICATION, answer, answer)
    }

    override fun openAppSystemSettings(notificationRequest: NotificationRequest) {
        // NEW_TASK is required because the application context, not an activity, starts the
        // settings screen.
        BCApplication.appContext.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, BCApplication.appContext.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    override fun requestPopups(notificationRequest: NotificationRequest, callback: (Result<NotificationResult>) -> Unit) =
        requestAuthorization(notificationRequest, callback)
}
