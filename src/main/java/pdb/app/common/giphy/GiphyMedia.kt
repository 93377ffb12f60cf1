package pdb.app.common.giphy

/**
 * A GIF that can be sent: its full-size [url] and size, and a lighter preview for lists.
 */
interface GiphyMedia {
    val originalWidth: Int
    val originalHeight: Int
    val url: String

    /** The preview to show in pickers; [isHD] prefers the larger preview. */
    fun thumbUrl(isHD: Boolean = false): String
}
