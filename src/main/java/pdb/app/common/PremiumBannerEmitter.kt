/*
 * Runs PremiumBannerRequest through RepositoryExecutor for the current user, handles any error,
 * then emits the whole result to the flow collector.
 */
package pdb.app.common

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.Result
import pdb.app.repo.user.PremiumBannerData
import unnamed.ProfileApi
import unnamed.RepositoryExecutor
import unnamed.handleError

class PremiumBannerEmitter(private val userContext: UserContext) :
    suspend (FlowCollector<Result<PremiumBannerData>>) -> Unit {

    override suspend operator fun invoke(collector: FlowCollector<Result<PremiumBannerData>>) {
        RepositoryExecutor.execute(ProfileApi::class.java, PremiumBannerRequest(userContext))
            .run {
                error.handleError(false)
                // An error result is still emitted if handleError returns.
                collector.emit(this)
            }
    }
}
