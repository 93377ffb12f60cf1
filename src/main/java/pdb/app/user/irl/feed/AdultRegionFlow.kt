/*
 * Wraps an upstream user flow so each collected user passes through AdultRegionFilter, giving one
 * boolean per user.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class AdultRegionFlow(private val upstream: Flow<UserInfo>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AdultRegionFilter(collector))
    }
}
