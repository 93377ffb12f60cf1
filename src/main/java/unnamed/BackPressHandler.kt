package unnamed

/**
 * Marker of activities that handle back presses themselves (OnboardingCategoryActivity); it
 * declares no members.
 */
interface BackPressHandler
