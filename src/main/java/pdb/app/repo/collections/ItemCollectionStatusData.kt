/*
 * Paged result with a total, a paging cursor, the item's collected status and a list of Collection
 * entries.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.network.bean.Cursor

@Keep
data class ItemCollectionStatusData(
    @SerializedName("total")
    val total: Int,
    @SerializedName("cursor")
    val cursor: Cursor,
    @SerializedName("collectedStatus")
    val collectedStatus: CollectedStatus,
    @SerializedName("results")
    val results: List<Collection>
)
