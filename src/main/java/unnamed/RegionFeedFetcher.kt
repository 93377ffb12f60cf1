/*
 * Fetches the region_feed award pin, passes any error to ErrorHandler without a toast, and returns
 * the response unchanged.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.award.AwardSourcePin

public suspend fun fetchRegionFeed(): Result<AwardSourcePin> {
  val awardApi = ApiProvider.instance.provide().create(AwardApi::class.java)
  val response = awardApi.getSourceAwardPin("region_feed", "")
  ErrorHandler.handle(response.error, showToast = false)
  return response
}
