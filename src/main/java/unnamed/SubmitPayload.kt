package unnamed

import android.net.Uri

/**
 * What the comment input sends: the text and the recorded audios as (uri, path, duration).
 */
data class SubmitPayload(
    val text: String,
    val audios: List<Triple<Uri, String, Float>>?
)
