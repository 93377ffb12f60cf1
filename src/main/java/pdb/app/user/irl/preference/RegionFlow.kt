/*
 * Collecting this flow collects the upstream user infos through a RegionMapper, so every user's
 * region is emitted, null regions included.
 */
package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo
import pdb.app.repo.user.UserRegion

/**
 * Maps user info to the user's region.
 */
class RegionFlow(
    private val upstream: Flow<UserInfo>
) : Flow<UserRegion?> {

    override suspend fun collect(collector: FlowCollector<UserRegion?>) {
        upstream.collect(RegionMapper(collector))
    }
}
