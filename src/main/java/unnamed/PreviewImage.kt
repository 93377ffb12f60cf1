package unnamed

/**
 * An image a web page asks to save: where it is and the file extension to save it with.
 */
data class PreviewImage(val url: String, val extension: String)
