/*
 * Sets up the app's notification channel, whose sound is a raw resource. It then runs
 * RetrofitInitTask on Dispatchers.Default, so the API client is built after channel setup.
 */
package pdb.app

import android.net.Uri

import androidx.core.app.NotificationManagerCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.NotificationHelper

class NotificationChannelTask(private val app: App) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val channelId = "Pdbee Notify"
        // An android.resource URI of the form package/resource-id, pointing at the bundled
        // laughter sound.
        val sound = Uri.parse("android.resource://${app.packageName}/${R.raw.laughter}")
        // The channel id is a fixed string, so every launch addresses the same channel.
        NotificationHelper.setupNotificationChannel(
            NotificationManagerCompat.from(app),
            channelId,
            "Activities",
            soundUri = sound
        )
        withContext(Dispatchers.Default, RetrofitInitTask())
    }
}
