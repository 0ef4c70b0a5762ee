/*
 * Posts a low-importance notification on its own channel and moves the service into the foreground
 * with it on every start command. The notification's title is the app's label and its text is the
 * start intent's "inputExtra" string, which may be null. The service refuses binding.
 */
package com.renvoro.baiying.speech

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Keeps the app in the foreground while TTSClient reads aloud; the notification shows the "inputExtra" text.
 */
class ForegroundService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("语音播报")
                .build()
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setContentText(intent?.getStringExtra("inputExtra"))
            .setSmallIcon(android.R.drawable.ic_media_play)
            .build()
        // Because NOTIFICATION_ID is fixed, each later start replaces the same notification
        // instead of adding another one.
        startForeground(NOTIFICATION_ID, notification)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "speech_playback"
        private const val NOTIFICATION_ID = 1
    }
}
