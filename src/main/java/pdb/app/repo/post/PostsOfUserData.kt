package pdb.app.repo.post

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import unnamed.JsonName
import unnamed.PagedData

@Keep
data class PostsOfUserData(
    @JsonName("results")
    val posts: List<Post>,
    @JsonName("total")
    val total: Int,
    @JsonName("cursor")
    val cursor: Cursor,
) : PagedData {

    /**
     * Counts only this page's posts; total is reported separately.
     */
    override fun count(): Int = posts.size

    /**
     * Paging ends when the cursor reports no more.
     */
    override fun isNoMore(): Boolean = cursor.isNoMore
}
