package unnamed

/** The pages of the privacy settings navigation graph. */
enum class AppPrivacyRoutes {
    Privacy;

    fun route(): String = name.lowercase()
}
