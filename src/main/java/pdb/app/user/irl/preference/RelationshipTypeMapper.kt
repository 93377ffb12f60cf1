/*
 * Adapts a user info collector into a relationship type collector, passing every received user's
 * type downstream, possibly null.
 */
package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.RelationshipType
import pdb.app.repo.user.UserInfo

class RelationshipTypeMapper(
    private val downstream: FlowCollector<RelationshipType?>
) : FlowCollector<UserInfo> {

    override suspend fun emit(value: UserInfo) {
        downstream.emit(value.relationshipType)
    }
}
