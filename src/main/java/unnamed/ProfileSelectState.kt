package unnamed

/**
 * What the "calculate chemistry" box shows: its prompt [text], the chosen profile's [title] and
 * [subtitle], and the avatar url ([third]) of the viewer.
 */
data class ProfileSelectState(
    val text: String,
    val title: String? = null,
    val subtitle: String? = null,
    val third: String? = null,
)
