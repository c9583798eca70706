/*
 * Builds and posts a notification whose tap opens an activity described by an Intent that the
 * caller fills in. notify passes every argument to createNotification and then posts the result.
 * createNotification wraps the Intent in a PendingIntent, assembles the notification with
 * NotificationCompat, registers a channel named by tag when UtilBuild.isUpOreo() is true, and on
 * one manufacturer's devices stores an extra object on it by reflection. Context and manager
 * default to FineLib.currentApplication, evaluated on each call that omits them.
 */
package com.talreto.common.android.lib.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.talreto.common.android.lib.FineLib

object UtilNotification {
    fun notify(
        context: Context = FineLib.currentApplication,
        notificationManager: NotificationManager = FineLib.currentApplication.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager,
        soundForOreo: Uri? = null,
        title: String,
        ticker: String,
        `when`: Long,
        contentText: String,
        smallIcon: Int,
        notifyId: Int,
        intentResult: (intent: Intent) -> Unit,
        tag: String = "1",
        autoCancel: Boolean = true
    ) {
        val notification =
            createNotification(
                context,
                notificationManager,
                soundForOreo,
                title,
                ticker,
                `when`,
                contentText,
                smallIcon,
                notifyId,
                intentResult,
                tag,
                autoCancel
            )
        // Posting uses tag and notifyId, so a later call with the same tag and id replaces the
        // earlier notification.
        notificationManager.notify(tag, notifyId, notification)
    }

    /**
     * Returns the built notification without posting it; autoCancel defaults to false here but to
     * true in notify, so direct callers get a notification that stays after a tap unless they pass
     * true.
     */
    fun createNotification(
        context: Context = FineLib.currentApplication,
        notificationManager: NotificationManager = FineLib.currentApplication.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager,
        soundForOreo: Uri?,
        title: String,
        ticker: String,
        `when`: Long,
        contentText: String,
        smallIcon: Int,
        notifyId: Int,
        intentResult: (intent: Intent) -> Unit,
        tag: String,
        autoCancel: Boolean = false
    ): Notification {
        val intent = Intent()
        // The caller's lambda runs first, so the action and flags set on the next two lines
        // overwrite any it put on the Intent, while extras and component it sets are kept.
        intentResult(intent)
        intent.action = tag
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // With request code 0 and the action set to tag, calls with the same tag and target
        // resolve to one PendingIntent, and FLAG_UPDATE_CURRENT gives it the newest extras, so an
        // older notification with that tag opens with them too.
        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // The builder uses packageName as its channel id; priority MAX and the vibrate and lights
        // defaults only govern alerting where no channel applies, otherwise the channel's
        // IMPORTANCE_DEFAULT does.
        val builder =
            NotificationCompat.Builder(context, context.packageName)
                .setContentTitle(title)
                .setContentText(contentText)
                .setSmallIcon(smallIcon)
                .setAutoCancel(autoCancel)
                .setTicker(ticker)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(`when`)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
               .setDefaults( Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
        // The builder sound applies where channels are absent; where they exist the channel sound
        // set below is used instead.
        if (soundForOreo != null) {
            builder.setSound(soundForOreo)
        }
        val notification = builder.build()
        // The channel id is packageName, the same id given to the builder. Creating a channel with
        // an existing id only updates its name, so its name follows the latest tag while its
        // importance and sound stay as first created.
        if (UtilBuild.isUpOreo()) {
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val notificationChannel =
            NotificationChannel(context.packageName, tag, importance)
        if (soundForOreo != null) {
            notificationChannel.setSound(soundForOreo, Notification.AUDIO_ATTRIBUTES_DEFAULT)
        }
        notificationManager.createNotificationChannel(notificationChannel)
    }
        // Only runs when Build.MANUFACTURER matches case-insensitively; it reads a public field of
        // the notification, creates the vendor class with its no-argument constructor, sets its
        // private flag to true and stores the instance in that field. Any exception, such as a
        // missing class or field, is caught and dropped, so the notification is returned as built.
        if (Build.MANUFACTURER.equals("Xiaomi", true)) {// MIUI: mark the small icon as customized via reflection
        try {
            val field = notification::class.java.getField("extraNotification")
            val miuiNotification = Class.forName("android.app.MiuiNotification").newInstance()
            val customizedIcon = miuiNotification::class.java.getDeclaredField("customizedIcon")
            customizedIcon.isAccessible = true
            customizedIcon.set(miuiNotification, true)
            field.isAccessible = true
            field[notification] = miuiNotification
        } catch (e: Exception) {
        }

    }
        // The channel is already registered when this returns, so a caller that posts the
        // notification itself needs no extra setup.
        return notification
    }
}
