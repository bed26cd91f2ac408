/*
 * Receives Firebase Cloud Messaging callbacks: it saves each refreshed registration token to
 * preferences and turns incoming notification payloads into system notifications. onCreate must
 * inject the lateinit fields before the callbacks use them. onMessageReceived logs any data
 * payload, then for a notification payload calls showNotification, which ensures a channel exists
 * on Android O and later and posts the notification.
 */
package com.cytetor.coworks.util.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cytetor.coworks.R
import com.cytetor.coworks.data.core.BaseApplication
import com.cytetor.coworks.data.network.CoworksApiService
import com.cytetor.coworks.util.CoworksPreferences
import com.cytetor.coworks.util.notNullOrEmpty
import timber.log.Timber
import javax.inject.Inject

class MyFirebaseMessageService : FirebaseMessagingService() {

    @Inject
    lateinit var coworksPreferences: CoworksPreferences
    @Inject
    lateinit var realApiService: CoworksApiService

    override fun onCreate() {
        super.onCreate()
        // Without this injection, onNewToken would throw an UninitializedPropertyAccessException
        // when it writes coworksPreferences.
        BaseApplication.get(this).component.inject(this)
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Timber.d("TOKEN!!!: received new token")
        // The new token replaces whatever token was stored before.
        coworksPreferences.currentFirebaseIdToken = refreshedToken
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The data payload is only logged; a notification payload is shown with or without it.
        remoteMessage.data.notNullOrEmpty {
            // The !! throws if the message has no sender.
            Timber.d("Message From: ${remoteMessage.from!!}")

            // Check if message contains a data payload.
            if (it.isNotEmpty()) {
                Timber.d("Message data payload: $it")
            }
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let { notification ->
            notification.body?.let {
                Timber.d("Message Notification Body: $it")
            }
            // Title and body are passed through even when null, so a notification can appear with
            // empty text.
            showNotification(notification.title, notification.body)
        }
    }

    private fun showNotification(title: String?, body: String?) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create channel to show notifications.
        val channelId = "coworks_announcements_channel"
        val channelName = "General Notifications"
        // Channels exist only from API 26; on older versions the builder's channel id is ignored
        // and the defaults set on the builder apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = "Notifications"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            // Pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            notificationChannel.enableVibration(true)
            manager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(this, channelId)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setTicker("Coworks")
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentInfo("Info")

        // Because the id is always 1, each new notification replaces the previous one if it is
        // still shown.
        manager.notify(1, builder.build())
    }
}
