package unnamed

import pdb.app.network.Result
import pdb.app.repo.award.AwardSourcePin

/** The awarded post pinned on top of the community feeds. */
object AwardRepo {

    /** The post pinned on the trending (home) feed. */
    suspend fun getHomeSourcePin(): Result<AwardSourcePin> = communityFeedFetchJob()

    /** The post pinned on the region feed. */
    suspend fun getRegionSourcePin(): Result<AwardSourcePin> = fetchRegionFeed()
}
