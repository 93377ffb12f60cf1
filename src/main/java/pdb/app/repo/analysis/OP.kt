package pdb.app.repo.analysis

import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class OP(
    @field:JsonName("author")
    val author: Author,
    @field:JsonName("content")
    val content: String,
    @field:JsonName("id")
    val id: String,
    @field:JsonName("isHidden")
    val isHidden: Boolean,
    @field:JsonName("isPinned")
    val isPinned: Boolean,
    @field:JsonName("profile")
    val profile: Profile,
    @field:JsonName("type")
    val type: String,
)
