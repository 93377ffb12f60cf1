package unnamed

import android.content.Intent
import android.net.Uri

/**
 * Extras of an intent posted by a local (in-app scheduled) notification.
 */
const val EXTRA_FROM_LOCAL_NOTIFICATION = "fromLocalNotification"
const val EXTRA_NOTIFICATION_LINK = "notificationLink"

fun Intent.isFromLocalNotification(): Boolean =
    getBooleanExtra(EXTRA_FROM_LOCAL_NOTIFICATION, false)

fun Intent.getNotificationLink(): Uri? =
    getStringExtra(EXTRA_NOTIFICATION_LINK)?.let { Uri.parse(it) }
