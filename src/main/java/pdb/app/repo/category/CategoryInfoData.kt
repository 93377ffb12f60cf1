/*
 * Wraps the category object of a response as BasicCategoryInfo.
 */
package pdb.app.repo.category

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CategoryInfoData(
    @SerializedName("category")
    val category: BasicCategoryInfo
)
