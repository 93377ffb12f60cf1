/*
 * Interest lists parsed by Gson; the first list is read from either a result or results key.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserInterestData(
    @SerializedName(
        "result",
        alternate = ["results"]
    ) val result: List<Interest>?,
    val profile: List<Interest>?,
    val subcategory: List<Interest>?
)
