/*
 * Builds and posts notifications on a single channel. createChannel registers the channel on
 * Android O and later. create returns a builder bound to that channel, which the caller finishes
 * and builds. notify posts the result under an id. On API 26 and later, call createChannel before
 * notify.
 */
package com.dalbemex.component.common.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat

import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.R

/**
 * Push notifications, all on one channel.
 */
object NotifyUtil {

    /**
     * Shared by createChannel and create, so every builder targets the channel that was
     * registered.
     */
    private const val CHANNEL_ID = "zbt_message"

    @JvmStatic
    fun createChannel(manager: NotificationManager) {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    BaseApplication.app.getString(R.string.common_notify_channel),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
    }

    /**
     * Title and content may be null; the caller adds anything else and calls build().
     */
    @JvmStatic
    fun create(context: Context, @DrawableRes icon: Int, title: String?, content: String?): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(content)

    @JvmStatic
    fun notify(id: Int, notification: Notification, manager: NotificationManager) {
        // Posting again with the same id replaces the notification already shown.
        manager.notify(id, notification)
    }
}
