/*
 * Pairs a feed with its possibly null settings, unchanged, so both travel onward as one value.
 */
package pdb.app.user

import pdb.app.network.IRLSettings
import pdb.app.repo.irl.IRLFeed

class FeedSettingsCombiner {

    suspend operator fun invoke(
        feed: IRLFeed,
        settings: IRLSettings?
    ): Pair<IRLFeed, IRLSettings?> {
        return Pair(feed, settings)
    }

}
