/*
 * Request body that sends category ids under the JSON key "categoryIDs".
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CategoryIDSBody(
    @SerializedName("categoryIDs")
    val categoryIDs: List<String>,
)
