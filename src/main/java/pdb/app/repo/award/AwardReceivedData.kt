/*
 * One page of award recipients with a paging Cursor. Gson fills result from the results key, and
 * result and description may be null.
 */
package pdb.app.repo.award

import androidx.annotation.Keep

import pdb.app.network.bean.Cursor

import com.google.gson.annotations.SerializedName

@Keep
data class AwardReceivedData(
    @SerializedName("cursor")
    val cursor: Cursor,
    @SerializedName("results")
    val result: List<AwardUser>?,
    val description: String?
)
