package unnamed

/** A colored label chip: optional icon [url], [text], and background color. */
data class LabelInfo(
    val url: String?,
    val text: String,
    val backgroundColour: Int,
)
