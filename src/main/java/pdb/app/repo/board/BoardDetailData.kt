package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.repo.analysis.Author
import pdb.app.repo.post.Post
import com.google.gson.annotations.SerializedName

/**
 * A board's wiki page: name, description, rule groups and its top posts of the week.
 */
@Keep
data class BoardDetailData(
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String?,
    @SerializedName("rules")
    val rules: List<Rule> = emptyList(),
    @SerializedName("topUserPosts")
    val topUserPosts: List<Post>? = null,
    @SerializedName("mods")
    val mods: List<Author> = emptyList(),
)
