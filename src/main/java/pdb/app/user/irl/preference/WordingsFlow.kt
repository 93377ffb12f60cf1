/*
 * Collecting this flow collects the upstream configs through a WordingsMapper, so each config's
 * relationship type wordings are emitted, or null when its user page config is missing.
 */
package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.RelationshipTypeWording
import pdb.app.network.UserConfigs

/**
 * Maps user configs to their relationship type wordings.
 */
class WordingsFlow(
    private val upstream: Flow<UserConfigs>
) : Flow<List<RelationshipTypeWording>?> {

    override suspend fun collect(collector: FlowCollector<List<RelationshipTypeWording>?>) {
        upstream.collect(WordingsMapper(collector))
    }
}
