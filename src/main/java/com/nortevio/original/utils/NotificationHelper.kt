/*
 * Builds, posts and removes the app's notifications. buildNotification makes sure the named
 * channel exists, then returns a builder that callers pass to show together with an id.
 * cancelNotification removes one id, and clear removes all of them.
 */
package com.nortevio.original.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.nortevio.original.R

object NotificationHelper {

    /**
     * Creates the channel on Android O and later, then a builder that closes on tap.
     */
    fun buildNotification(
        context: Context,
        title: String,
        message: String,
        channelID: String,
        pendingIntent: PendingIntent?
    ): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel's name is its id. Creating a channel that already exists does not fail,
            // so this can run on every call.
            manager.createNotificationChannel(NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_DEFAULT))
        }
        return NotificationCompat.Builder(context, channelID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
    }

    fun show(context: Context, id: Int, builder: NotificationCompat.Builder) {
        // Posting again under an id that is still shown replaces that notification.
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }

    fun cancelNotification(context: Context, id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }

    fun clear() {
        // Uses the context from ContextProvider, so callers need not pass one.
        NotificationManagerCompat.from(ContextProvider.get()).cancelAll()
    }
}
