/*
 * One page of a user's post replies, reporting end-of-list from the cursor.
 */
package pdb.app.repo.post

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import pdb.app.network.bean.Cursor

import unnamed.PagedData

@Keep
data class PostReplyOfUserData(
    @SerializedName("results") val postComments: List<UAPostReply>?,
    @SerializedName("total") val total: Int,
    @SerializedName("cursor") val cursor: Cursor
) : PagedData {
    override fun isNoMore(): Boolean {
        return cursor.isNoMore
    }

    /**
     * A missing results list counts as zero replies instead of failing.
     */
    override fun count(): Int {
        return postComments?.size ?: 0
    }
}
