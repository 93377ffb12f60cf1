/*
 * Builds a copy of the state whose relationship filter lists every wording as an option, takes the
 * current type's wording as its value and takes the type id as its tag.
 */
package pdb.app.user.irl.preference

import pdb.app.network.RelationshipTypeWording
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.Option
import pdb.app.repo.user.RelationshipType
import pdb.app.user.irl.preference.IRLFeedPreferenceViewModel.UiState
import pdb.app.wording.R
import unnamed.AppContextProvider
import unnamed.withValue

/**
 * Rebuilds the relationship filter from the available wordings and the user's current relationship type.
 */
class RelationshipFilterUpdate(
    private val wordings: List<RelationshipTypeWording>,
    private val type: RelationshipType?,
) : (UiState) -> UiState {

    override fun invoke(update: UiState): UiState {

        val next = update.relationshipFilter
        val hint = AppContextProvider.get().getString(R.string.irl_relationship_action)
        // A null type, or no wording whose id matches, leaves the value empty rather than null.
        val value = wordings
            .firstOrNull { type != null && it.id == type.id }
            ?.display
            .orEmpty()
        val tag = type?.id?.toString().orEmpty()
        // Options keep the wording order, and each option's value is the id as a string, the same
        // form as the tag.
        val options = wordings.map { Option(it.display, it.id.toString()) }

        return update.copy(
            relationshipFilter = next.withValue(
                IRLFilter(value, "relationship", options, tag, hint, "relationship"),
            ),
        )
    }
}
