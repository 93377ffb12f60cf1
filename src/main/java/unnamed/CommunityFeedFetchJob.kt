/*
 * Fetches the community feed award source pin via AwardApi, handles any error without a toast and
 * returns the result.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.award.AwardSourcePin

suspend fun communityFeedFetchJob(): Result<AwardSourcePin> {
    val api = ApiProvider.instance.getServiceFactory().create(AwardApi::class.java)
    val result = api.getSourceAwardPin("community_feed", "")
    handleError(result.error, showToast = false)
    return result
}
