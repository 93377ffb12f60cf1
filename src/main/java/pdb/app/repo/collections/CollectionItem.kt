/*
 * Holds one collection entry from JSON, keeping the referenced item as a raw detail map until
 * parseTarget turns it into a Profile, Subcategory, Post or AnalysisDetailData chosen by itemType.
 * Call parseTarget before requireTarget. A null detail marks the entry removed, and an unmatched
 * itemType sets isUnknownType.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.post.Post
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.Subcategory
import unnamed.GroupType
import unnamed.JsonParser

@Keep
data class CollectionItem(
    @SerializedName("collectionID")
    val collectionID: String,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("createTimestamp")
    val createTimestamp: Long,
    @SerializedName("detail")
    val detail: Map<String, Any>?,
    @SerializedName("id")
    val id: String,
    @SerializedName("isPinned")
    val isPinned: Boolean,
    @SerializedName("itemID")
    val itemID: String,
    @SerializedName("itemType")
    val itemType: String
) {
    /**
     * Only parseTarget sets this, when itemType matches none of the handled types; it stays false
     * for removed entries because parsing returns first.
     */
    var isUnknownType: Boolean = false
        private set

    private var target: Any? = null

    /**
     * Computed once from detail when the object is built; a null detail leaves nothing to parse.
     */
    val isRemoved: Boolean = detail == null

    // Re-serializes the raw detail map and parses it into the type named by itemType.
    fun parseTarget() {
        if (isRemoved) return

        when (itemType) {
            GroupType.PROFILE.text -> {
                target = JsonParser.instance().fromJson(JsonParser.instance().toJson(detail), Profile::class.java)
            }

            GroupType.SUBCATEGORY.text -> {
                target = JsonParser.instance().fromJson(JsonParser.instance().toJson(detail), Subcategory::class.java)
            }

            GroupType.POST.text -> {
                // The apply block runs only when parsing yields a Post, setting its
                // _isBoardDetailScene flag.
                target = JsonParser.instance().fromJson(JsonParser.instance().toJson(detail), Post::class.java)?.apply {
                    _isBoardDetailScene = true
                }
            }

            GroupType.ANALYSIS.text -> {
                target = JsonParser.instance().fromJson(JsonParser.instance().toJson(detail), AnalysisDetailData::class.java)
            }

            else -> {
                isUnknownType = true
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> requireTarget(): T? {
        // Returns null when parseTarget never ran, the entry is removed or the type is unknown;
        // any exception from the cast also becomes null.
        val target = target ?: return null
        return runCatching { target as? T }.getOrNull()
    }
}
