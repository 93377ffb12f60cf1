/*
 * Holds a collection parsed by Gson, where the server fields stay fixed and private local fields
 * keep in-app edits on top of them. The local fields are the name, the description, the like
 * state, and item-count and like-count deltas. The CollectionInfo and CollectionItem accessors
 * read the local value first and fall back to the server value. Mutators write only the local
 * fields, so a fresh parse drops those edits. Hand-written equals and hashCode cover server
 * fields, local overrides and derived values, but not localLikedCount.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import pdb.app.repo.analysis.Author
import unnamed.CollectionItem
import com.google.gson.annotations.SerializedName

@Keep
data class Collection(
    @SerializedName("author")
    val author: Author?,
    @SerializedName("createTimestamp")
    val createTimestamp: Long,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    override val id: String,
    @SerializedName("isPrivate")
    val isPrivate: Boolean,
    @SerializedName("beenLikedByMe")
    val beenLikedByMe: Boolean,
    @SerializedName("itemCount")
    private val itemCount: Int,
    @SerializedName("likedCount")
    val likedCount: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("updateTimestamp")
    val updateTimestamp: Long,
    @SerializedName("collectedItem")
    val collectedItem: String? = null,
    @SerializedName("collectedItemID")
    val collectedItemID: String? = null,
    var localIsLike: Boolean? = null,
    private var localName: String? = null,
    private var localDesc: String? = null,
    private var localIncreaseItemCount: Int = 0,
    private var localLikedCount: Int = 0,
) : CollectionInfo, CollectionItem {

    /**
     * localName wins once updateNameDesc has set it, and only a null falls back to title, so an
     * empty edited name is still returned.
     */
    override fun name(): String = localName ?: title

    override fun desc(): String? = localDesc ?: description

    /**
     * Only the local copies change, so title and description keep the server values and equals
     * still compares both sets.
     */
    override fun updateNameDesc(name: String, description: String) {
        localName = name
        localDesc = description
    }

    override fun authorID(): String? = author?.id

    override fun authorCover(): String? = author?.coverUrl()

    override fun authorName(): String? = author?.name()

    /**
     * An explicit local value wins, otherwise the collection counts as saved when the server sent
     * a non-empty collectedItem, so null or "" gives false.
     */
    override fun isSaved() = localIsLike ?: !collectedItem.isNullOrEmpty()

    override fun id() = id

    /**
     * Deltas add up, e.g. a server count of 10 after increaseItemCount(2) and then
     * increaseItemCount(-1) gives 11.
     */
    override fun itemCount(): Int = itemCount + localIncreaseItemCount

    override fun updateTimeMillis(): Long = updateTimestamp

    /**
     * The server count moved by the local like, e.g. likedCount 5 not liked by me gives 6 after
     * setIsLke(true); likedCount 5 liked by me gives 4 after setIsLke(false).
     */
    override fun likedCount(): Int? = likedCount + localLikedCount

    override fun isLiked(): Boolean? = localIsLike ?: beenLikedByMe

    /**
     * The delta is recomputed from beenLikedByMe rather than added, so calling setIsLke(true)
     * twice on a count of 5 that was not liked still gives 6.
     */
    override fun setIsLke(isLike: Boolean) {
        localIsLike = isLike
        localLikedCount = (if (isLike) 1 else 0) - (if (beenLikedByMe) 1 else 0)
    }

    /**
     * This writes the same localIsLike that isSaved and isLiked read, and leaves localLikedCount
     * unchanged.
     */
    override fun setSaved(value: Boolean) {
        localIsLike = value
    }

    /**
     * The number may be negative, and each call adds to the running local delta.
     */
    override fun increaseItemCount(number: Int) {
        localIncreaseItemCount += number
    }

    /**
     * collectedItemID is preferred, and the result is null only when both fields are null.
     */
    override fun getItemId() = collectedItemID ?: collectedItem

    override fun getName() = name()

    override fun getDescriptor() = desc()

    // localLikedCount is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing the exact runtime class rejects null and any subclass instance.
        if (Collection::class.java != other?.javaClass) return false
        other as Collection
        if (id != other.id) return false
        if (itemCount != other.itemCount) return false
        if (localIncreaseItemCount != other.localIncreaseItemCount) return false
        if (likedCount != other.likedCount) return false
        // Derived values are compared alongside their raw fields, so two objects match only when
        // both their server data and their local edits agree.
        if (getItemId() != other.getItemId()) return false
        if (getName() != other.getName()) return false
        if (title != other.title) return false
        if (localName != other.localName) return false
        if (localDesc != other.localDesc) return false
        if (isSaved() != other.isSaved()) return false
        if (author != other.author) return false
        if (createTimestamp != other.createTimestamp) return false
        if (description != other.description) return false
        if (isPrivate != other.isPrivate) return false
        if (beenLikedByMe != other.beenLikedByMe) return false
        if (updateTimestamp != other.updateTimestamp) return false
        if (collectedItem != other.collectedItem) return false
        if (collectedItemID != other.collectedItemID) return false
        if (localIsLike != other.localIsLike) return false
        if (getDescriptor() != other.getDescriptor()) return false
        return true
    }

    /**
     * This hashes the fields that equals compares with a multiplier of 31, and it also leaves out
     * localLikedCount so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = author?.hashCode() ?: 0
        result = 31 * result + createTimestamp.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + isPrivate.hashCode()
        result = 31 * result + beenLikedByMe.hashCode()
        result = 31 * result + itemCount
        result = 31 * result + likedCount
        result = 31 * result + title.hashCode()
        result = 31 * result + updateTimestamp.hashCode()
        result = 31 * result + (collectedItem?.hashCode() ?: 0)
        result = 31 * result + (collectedItemID?.hashCode() ?: 0)
        result = 31 * result + (localIsLike?.hashCode() ?: 0)
        result = 31 * result + (localName?.hashCode() ?: 0)
        result = 31 * result + (localDesc?.hashCode() ?: 0)
        result = 31 * result + (getItemId()?.hashCode() ?: 0)
        result = 31 * result + getName().hashCode()
        result = 31 * result + (getDescriptor()?.hashCode() ?: 0)
        result = 31 * result + isSaved().hashCode()
        result = 31 * result + localIncreaseItemCount.hashCode()
        return result
    }
}
