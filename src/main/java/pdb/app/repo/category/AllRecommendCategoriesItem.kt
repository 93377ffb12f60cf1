package pdb.app.repo.category

import androidx.annotation.Keep
import unnamed.Json

/**
 * One named group of recommended categories. Neither field may be null.
 */
@Keep
data class AllRecommendCategoriesItem(
    @Json("categories")
    val categories: List<RecommendCategory>,
    @Json("name")
    val name: String
)
