/*
 * Forwards each received config's relationship type wordings downstream, and emits null when its
 * userPageConfig is null.
 */
package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.RelationshipTypeWording
import pdb.app.network.UserConfigs

class WordingsMapper(
    private val downstream: FlowCollector<List<RelationshipTypeWording>?>
) : FlowCollector<UserConfigs> {

    override suspend fun emit(value: UserConfigs) {
        downstream.emit(value.userPageConfig?.relationshipTypeWordings)
    }
}
