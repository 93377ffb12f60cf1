/*
 * Gson-mapped record of a post's author, profile, text, hidden and pinned flags and type string,
 * with each field filled from the JSON key named beside it.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OP(
    @field:SerializedName("author")
    val author: Author,
    @field:SerializedName("content")
    val content: String,
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("isHidden")
    val isHidden: Boolean,
    @field:SerializedName("isPinned")
    val isPinned: Boolean,
    @field:SerializedName("profile")
    val profile: Profile,
    @field:SerializedName("type")
    val type: String,
)
