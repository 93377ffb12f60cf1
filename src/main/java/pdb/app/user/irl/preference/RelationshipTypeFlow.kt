/*
 * Collecting this flow collects the upstream user infos through a RelationshipTypeMapper, so every
 * user's relationship type is emitted, null included.
 */
package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.RelationshipType
import pdb.app.repo.user.UserInfo

/**
 * Maps user info to the user's relationship type.
 */
class RelationshipTypeFlow(
    private val upstream: Flow<UserInfo>
) : Flow<RelationshipType?> {

    override suspend fun collect(collector: FlowCollector<RelationshipType?>) {
        upstream.collect(RelationshipTypeMapper(collector))
    }
}
