/*
 * Turns each recommended-category payload into one display list: a header, then the payload's
 * results, then a trailing view-all entry, and emits that list downstream.
 */
package pdb.app.search.result

import pdb.app.repo.category.RecommendCategoryData
import pdb.app.wording.R
import unnamed.AppContext2
import unnamed.CategoryHeader
import unnamed.ViewAllCategory
import kotlinx.coroutines.flow.FlowCollector

class RecommendCategoryCollector constructor(
    private val downstream: FlowCollector<List<Any>>,
) : FlowCollector<RecommendCategoryData> {
    override suspend fun emit(value: RecommendCategoryData) {
        val result = buildList {
            add(
                element = CategoryHeader(
                    name = value.title
                        ?: AppContext2.get().getString(R.string.my_hobbies),
                ),
            )
            addAll(elements = value.results)
            // The view-all entry always uses the my_hobbies label; its image is null when there is
            // no last background image.
            add(
                element = ViewAllCategory(
                    name = AppContext2.get().getString(R.string.my_hobbies),
                    imageURL = value.lastBgImage?.picURL,
                ),
            )
        }
        downstream.emit(value = result)
    }
}
