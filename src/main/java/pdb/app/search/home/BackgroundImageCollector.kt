/*
 * Collects heading counts and gives the fragment a cover image URL. The URL comes from the count's
 * background image, or a fixed default when there is none.
 */
package pdb.app.search.home

import pdb.app.repo.typology.HeadingCount
import kotlinx.coroutines.flow.FlowCollector

class BackgroundImageCollector(
    private val fragment: HomeTrendingSearchFragment,
) : FlowCollector<HeadingCount> {

    override suspend fun emit(headingCount: HeadingCount) = updateBackground(headingCount)

    suspend fun updateBackground(headingCount: HeadingCount) {
        // A null background, a null picURL or an empty string all fall back to the default, so
        // loadCoverFromFragment always gets a non-empty URL.
        val picUrl = headingCount.backgroundImage?.picURL.orEmpty().ifEmpty {
            // default cover
            "https://static.assets.example/app_static/bg-v3.png"
        }
        fragment.loadCoverFromFragment(picUrl)
    }

}
