package unnamed

import android.net.Uri

/**
 * A voice recording handed to the recorder to replay: where it is and how long it lasts (s).
 */
interface RecodeResource {
    fun uri(): Uri?

    fun duration(): Float

    /**
     * True when there is nothing to replay.
     */
    fun isEmpty(): Boolean = uri() == null
}
