package com.example.ad_lib.firebase

import strings.StringLookup
import ad.callback.SdkBootstrap
import ads.sdk.Logger
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.ad_lib.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        private val TAG = StringLookup.lookup("", "")
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.log(StringLookup.lookup("", "") + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Logger.log(StringLookup.lookup("", "") + remoteMessage.from)
            scheduleJob()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Logger.log(StringLookup.lookup("", "") + remoteMessage.from)
            sendNotification(it)
        }
    }

    /**
     * Called when the FCM registration token is updated. A non-empty token is passed on
     * to the SDK callback.
     */
    override fun onNewToken(token: String) {
        Logger.log(StringLookup.lookup("", "") + token)

        if (!TextUtils.isEmpty(token)) {
            SdkBootstrap.callback?.onFCMTokenCallBack(true, token, "")
        }
    }

    /**
     * Schedule async work using WorkManager.
     */
    private fun scheduleJob() {
        val work = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
        WorkManager.getInstance(this)
            .beginWith(work)
            .enqueue()
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM notification payload received.
     */
    private fun sendNotification(notification: RemoteMessage.Notification) {
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
        val intent =
            SdkBootstrap.pendingIntent?.apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        intent?.let {
            notificationBuilder.setContentIntent(
                PendingIntent.getActivity(
                    this, 0, it,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        val notificationManager = getSystemService(StringLookup.lookup("", "")) as NotificationManager

        // Since android Oreo notification channel is needed.
        val channel = NotificationChannel(
            channelId,
            StringLookup.lookup("", ""),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
