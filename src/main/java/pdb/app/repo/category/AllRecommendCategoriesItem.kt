/*
 * A named group of recommended categories, mapped from the categories and name keys.
 */
package pdb.app.repo.category

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AllRecommendCategoriesItem(
    @SerializedName("categories")
    val categories: List<RecommendCategory>,
    @SerializedName("name")
    val name: String
)
