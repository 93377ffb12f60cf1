/*
 * One page of posts parsed from JSON, with a server total and a paging cursor.
 */
package pdb.app.repo.post

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName
import unnamed.PagedData

@Keep
data class PostsOfUserData(
    @SerializedName("results")
    val posts: List<Post>,
    @SerializedName("total")
    val total: Int,
    @SerializedName("cursor")
    val cursor: Cursor,
) : PagedData {

    /**
     * Size of this page only, not total.
     */
    override fun count(): Int = posts.size

    /**
     * Paging ends when the cursor says so.
     */
    override fun isNoMore(): Boolean = cursor.isNoMore
}
