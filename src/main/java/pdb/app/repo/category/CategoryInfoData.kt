package pdb.app.repo.category

import androidx.annotation.Keep
import unnamed.Json

/**
 * Wrapper whose "category" key holds the full BasicCategoryInfo.
 */
@Keep
data class CategoryInfoData(
    @Json("category")
    val category: BasicCategoryInfo
)
