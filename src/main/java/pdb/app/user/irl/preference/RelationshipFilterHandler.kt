package pdb.app.user.irl.preference

import pdb.app.network.RelationshipTypeWording
import pdb.app.repo.user.RelationshipType

/**
 * Applies a [RelationshipFilterUpdate] whenever the wordings or the relationship type change.
 */
class RelationshipFilterHandler(
    private val model: IRLFeedPreferenceViewModel
) : suspend (List<RelationshipTypeWording>, RelationshipType?) -> Unit {

    override suspend fun invoke(
        list: List<RelationshipTypeWording>,
        type: RelationshipType?
    ) {
        // Each call rebuilds the whole filter from this list and type, replacing the earlier
        // value.
        model.applyUiStateUpdate(RelationshipFilterUpdate(list, type))
    }
}
