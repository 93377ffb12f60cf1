/*
 * Maps a user info flow to pairs of relationship status id and a location flag, creating one
 * collector per collection.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo
import unnamed.ValuePair

class RelationshipFlow(private val upstream: Flow<UserInfo>) : Flow<ValuePair<Int?, Boolean>> {
    override suspend fun collect(collector: FlowCollector<ValuePair<Int?, Boolean>>) {
        upstream.collect(RelationshipFlowCollector(collector))
    }
}
