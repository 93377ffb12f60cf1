/*
 * Reads optional session settings from the app's manifest meta-data, which is loaded once when the
 * object is built. Each getter returns null when its key is absent, so callers can tell an unset
 * value from a set one.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class FirebaseSessionsMetadata(
    context: Context,
) : SessionSettingsProvider {
    companion object {
        private const val FIREBASE_SESSIONS_ENABLED = "firebase_sessions_enabled"
        private const val FIREBASE_SESSIONS_SESSION_RESTART_TIMEOUT = "firebase_sessions_sessions_restart_timeout"
        private const val FIREBASE_SESSIONS_SAMPLE_RATE = "firebase_sessions_sampling_rate"
    }

    /**
     * The meta-data bundle is null when the manifest declares no meta-data; falling back to
     * Bundle.EMPTY makes every getter return null.
     */
    private val metaData: Bundle =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            ?: Bundle.EMPTY

    override fun sessionEnabled(): Boolean? =
        if (metaData.containsKey(FIREBASE_SESSIONS_ENABLED)) {
            metaData.getBoolean(FIREBASE_SESSIONS_ENABLED)
        } else {
            null
        }

    override fun sessionRestartTimeout(): Duration? =
        if (metaData.containsKey(FIREBASE_SESSIONS_SESSION_RESTART_TIMEOUT)) {
            // The value is read as whole seconds, so 1800 becomes a 30-minute Duration; a value
            // stored under another type reads as 0.
            metaData.getInt(FIREBASE_SESSIONS_SESSION_RESTART_TIMEOUT).toDuration(DurationUnit.SECONDS)
        } else {
            null
        }

    override fun samplingRate(): Double? =
        if (metaData.containsKey(FIREBASE_SESSIONS_SAMPLE_RATE)) {
            metaData.getDouble(FIREBASE_SESSIONS_SAMPLE_RATE)
        } else {
            null
        }

}
