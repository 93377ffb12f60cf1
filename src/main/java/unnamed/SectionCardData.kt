package unnamed

import pdb.app.repo.profile.Profile

/**
 * One discover section: an optional label, the subcategory title, its profiles, the subcategory id
 * that the header opens, and the category icon url.
 */
data class SectionCardData(
    val label: String?,
    val title: String,
    val profiles: List<Profile>,
    val subcategoryId: String,
    val icon: String?
) {
    fun label(): String? = label

    fun title(): String = title

    fun profiles(): List<Profile> = profiles

    fun subcategoryId(): String = subcategoryId

    fun icon(): String? = icon
}
