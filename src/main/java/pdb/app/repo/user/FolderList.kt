/*
 * Describes one folder as Gson reads it from JSON, with its cover, dates, counts, privacy flag and
 * watch flag. The four methods return title, id, description and itemCount under other names.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key matches its property name, so renaming a property leaves the JSON key
 * unchanged.
 */
@Keep
data class FolderList(
    @field:SerializedName("cover") val cover: Image,
    @field:SerializedName("createDate") val createDate: Long,
    @field:SerializedName("description") val description: String,
    @field:SerializedName("flagCount") val flagCount: Int,
    @field:SerializedName("id") val id: String,
    @field:SerializedName("isPrivate") val isPrivate: Boolean,
    @field:SerializedName("isWatching") val isWatching: Boolean,
    @field:SerializedName("itemCount") val itemCount: Int,
    @field:SerializedName("title") val title: String,
    @field:SerializedName("updateDate") val updateDate: Long,
    @field:SerializedName("userID") val userID: String,
    @field:SerializedName("watchCount") val watchCount: Int
) {
    fun name(): String = title
    fun id(): String = id
    fun desc(): String = description
    fun itemCount(): Int = itemCount
}
