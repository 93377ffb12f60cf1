package unnamed

/** The about-me section's bio text; null when the user wrote none. */
data class AboutCard(
    val bio: String? = null
)
