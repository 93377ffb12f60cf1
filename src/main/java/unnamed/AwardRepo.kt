package unnamed

import pdb.app.network.Result
import pdb.app.repo.award.AwardSourcePin

/** The awarded post pinned on top of the community feeds. */
object AwardRepo {
    private val awardApi by lazy { ApiProvider.retrofit().create(AwardApi::class.java) }

    /** The post pinned on the trending (home) feed. */
    suspend fun getHomeSourcePin(): Result<AwardSourcePin> {
        val response = awardApi.getSourceAwardPin("community_feed", "")
        ErrorHandler.handle(response.error, showToast = false)
        return response
    }

    /** The post pinned on the region feed. */
    suspend fun getRegionSourcePin(): Result<AwardSourcePin> = fetchRegionFeed()
}
