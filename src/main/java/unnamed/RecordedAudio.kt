package unnamed

import android.net.Uri

/**
 * A finished voice recording: where it was saved and its length in seconds.
 */
data class RecordedAudio(val uri: Uri, val duration: Float)
