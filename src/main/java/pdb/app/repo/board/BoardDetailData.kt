package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.repo.analysis.Author
import pdb.app.repo.post.Post
import unnamed.JsonName

/**
 * A board's wiki page: name, description, rule groups and its top posts of the week.
 */
@Keep
data class BoardDetailData(
    @JsonName("name")
    val name: String,
    @JsonName("description")
    val description: String?,
    @JsonName("rules")
    val rules: List<Rule> = emptyList(),
    @JsonName("topUserPosts")
    val topUserPosts: List<Post>? = null,
    @JsonName("mods")
    val mods: List<Author> = emptyList(),
)
