/*
 * Flow that re-emits the user and power stream. Each collect call builds a new PremiumBannerFilter
 * around the downstream collector and the fragment, and nothing upstream runs until collect is
 * called.
 */
package pdb.app.search.result

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.billing.PowerServerData
import pdb.app.repo.user.UserInfo
import unnamed.ValuePair

internal class ResultFlowCollector(
    private val upstream: Flow<ValuePair<UserInfo, PowerServerData>>,
    private val fragment: SearchingResultFragment
) : Flow<ValuePair<UserInfo, PowerServerData>> {
    override suspend fun collect(collector: FlowCollector<ValuePair<UserInfo, PowerServerData>>) {
        // Upstream values reach the collector through PremiumBannerFilter
        upstream.collect(PremiumBannerFilter(collector, fragment))
    }
}
