package unnamed

/**
 * One choice of an onboarding page (an app-experience level, a gender, ...).
 */
interface OnboardingOption {
    val optionTitle: String
    val isSelected: Boolean
    val iconUrl: String?
}
