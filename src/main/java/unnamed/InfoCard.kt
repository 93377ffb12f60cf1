package unnamed

import pdb.app.network.bean.SelectedLanguages
import pdb.app.repo.irl.IRLFilterRelation

/**
 * A default instance has nothing to show, so shouldDisplay returns false for either showAll value,
 * because every content field starts null.
 */
data class InfoCard(
    val word: String? = null,
    val institution: String? = null,
    val region: String? = null,
    val regionShown: Boolean = true,
    val filterRelation: IRLFilterRelation? = null,
    val selectedLanguages: SelectedLanguages? = null
) {

    // True when any field has content; when showAll is set, the region only counts if it is shown.
    fun shouldDisplay(showAll: Boolean): Boolean =
        filterRelation?.shown() == true
                || !word.isNullOrEmpty()
                || !institution.isNullOrEmpty()
                || !region.isNullOrEmpty() && (!showAll || regionShown)
}
