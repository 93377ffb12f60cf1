package unnamed

import android.net.Uri

/**
 * A recorded audio that already exists (for example the audio of a reply being edited), shown in
 * the recorder as recorded: its [uri] and its length in seconds.
 */
class SomeAudioSource(
    private val uri: Uri,
    private val durationSeconds: Float,
) : RecodeResource {
    override fun uri(): Uri = uri

    override fun isEmpty(): Boolean = false

    override fun duration(): Float = durationSeconds
}
