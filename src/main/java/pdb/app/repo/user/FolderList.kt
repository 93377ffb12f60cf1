package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.Json

/**
 * Kept so its annotated fields still map to JSON after shrinking.
 */
@Keep
data class FolderList(
    @field:Json("cover") val cover: Image,
    @field:Json("createDate") val createDate: Long,
    @field:Json("description") val description: String,
    @field:Json("flagCount") val flagCount: Int,
    @field:Json("id") val id: String,
    @field:Json("isPrivate") val isPrivate: Boolean,
    @field:Json("isWatching") val isWatching: Boolean,
    @field:Json("itemCount") val itemCount: Int,
    @field:Json("title") val title: String,
    @field:Json("updateDate") val updateDate: Long,
    @field:Json("userID") val userID: String,
    @field:Json("watchCount") val watchCount: Int
) {
    /**
     * These functions return the same values as the properties; id() and itemCount() don't clash
     * because the getters compile to getId() and getItemCount().
     */
    fun name(): String = title
    fun id(): String = id
    fun desc(): String = description
    fun itemCount(): Int = itemCount
}
