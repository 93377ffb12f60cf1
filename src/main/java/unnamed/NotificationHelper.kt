/*
 * Registers the app's notification channels; on systems older than Android O it does nothing.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationManagerCompat

object NotificationHelper {
    /**
     * Creates (or updates) a high-importance channel; the sound, when given, plays as a
     * notification sound.
     */
    fun setupNotificationChannel(
        manager: NotificationManagerCompat,
        channelId: String,
        channelName: String,
        soundUri: Uri? = null,
    ) {
        // Notification channels exist only from API 26, so older versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // High importance lets this channel's notifications make sound and pop up on screen.
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        // With no uri given, the channel keeps the system's default notification sound.
        if (soundUri != null) {
            channel.setSound(
                soundUri,
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            )
        }
        manager.createNotificationChannel(channel)
    }
}
