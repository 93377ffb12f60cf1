/*
 * Pairs a sorted feed page read from "data" with an "error" object, which the constructor defaults
 * to a new Error().
 */
package pdb.app.repo.community

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class SortedFeedsResult(
    @SerializedName("data")
    val `data`: SortedFeedsData,
    @SerializedName("error")
    val error: Error = Error()
)
