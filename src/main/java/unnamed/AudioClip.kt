package unnamed

import android.net.Uri

/** A voice clip handed to the recorder view: its [uri] (null when there is none) and its length in seconds. */
class AudioClip(private val uri: Uri?, private val duration: Float) : RecodeResource {
    override fun uri(): Uri? = uri

    override fun duration(): Float = duration
}
