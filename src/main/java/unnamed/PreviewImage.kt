package unnamed

/**
 * An image a web page asks to save: its content type and base64 data, seen as a data URL and the
 * file extension to save it with.
 */
data class PreviewImage(val mimeType: String, val base64: String) {
    val url: String get() = "data:$mimeType;base64,$base64"
    val extension: String get() = mimeType.substringAfter('/')
}
