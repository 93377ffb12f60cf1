package unnamed

import pdb.app.onboarding.api.OnboardingCategory

/**
 * The interest categories of the category page; several can be selected together.
 */
data class CategoryState(
    val categories: List<OnboardingCategory> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
) : UiState {
    fun isSelectedCategory(category: OnboardingCategory): Boolean = category.id in selectedIds
}
