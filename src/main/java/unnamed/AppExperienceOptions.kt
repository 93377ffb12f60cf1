package unnamed

/**
 * One app-experience level the onboarding offers; [id] is what the server is sent.
 */
data class AppExperienceOptions(
    val id: String,
    override val optionTitle: String,
    override val isSelected: Boolean = false,
    override val iconUrl: String? = null,
) : OnboardingOption
