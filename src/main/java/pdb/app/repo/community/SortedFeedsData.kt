/*
 * Holds one page of sorted feed posts with its paging cursor; Gson fills the list from either a
 * "posts" or a "results" key.
 */
package pdb.app.repo.community

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName

@Keep
data class SortedFeedsData(
    @SerializedName("cursor")
    val cursor: Cursor,
    @SerializedName("posts", alternate = ["results"])
    val results: List<SortedFeedData>
)
