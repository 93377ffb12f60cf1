/*
 * Describes one related board as Gson parses it: id, optional image, moderation flag, member and
 * post counts, and wiki text.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

/**
 * The image is the only nullable field.
 */
@Keep
data class RelatedBoard(
    @SerializedName("id")
    val id: String,
    @SerializedName("image")
    val image: Image?,
    @SerializedName("isModerated")
    val isModerated: Boolean,
    @SerializedName("memberCount")
    val memberCount: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("postCount")
    val postCount: Int,
    @SerializedName("wiki")
    val wiki: String
)
