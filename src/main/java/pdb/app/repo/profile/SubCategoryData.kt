/*
 * Wraps a deserialized subcategory and its optional board as a SubcategoryItem, mostly by reading
 * straight through to those two objects. Both label lists are built on first request and cached on
 * the instance. Saved state is overlaid by two local fields that updateSavedByMe changes, so
 * beenSavedByMe and savedCount reflect local toggles on top of the server values.
 */
package pdb.app.repo.profile

import android.content.Context

import androidx.annotation.Keep

import pdb.app.base.R
import pdb.app.repo.board.Board
import pdb.app.wording.R.plurals

import unnamed.BoardItem
import com.google.gson.annotations.SerializedName
import unnamed.LabelInfo
import unnamed.SubcategoryItem
import unnamed.formatCount
import unnamed.getColorCompat

@Keep
data class SubCategoryData(
    @SerializedName("allowBoardConnecting")
    val allowBoardConnecting: Boolean,
    @SerializedName("board")
    val board: Board?,
    @SerializedName("subcategory")
    val subcategory: Subcategory,
    private var localSavedCount: Int = 0,
    val translationOn: Boolean = false,
) : SubcategoryItem {
    /**
     * Null until updateSavedByMe first runs; after that it replaces the server flag.
     */
    private var localBeenSavedByMe: Boolean? = null
    private var labels: List<String>? = null
    private var newLabels: List<LabelInfo>? = null

    override fun altname() = subcategory.altName

    override fun beenSavedByMe(): Boolean { return localBeenSavedByMe ?: subcategory.beenSavedByMe }

    override fun allowBoardConnecting(): Boolean { return allowBoardConnecting }

    override fun board(): BoardItem? = board

    override fun boardId() = board?.id

    override fun catUrl(): String? = subcategory.catIcon?.picURL

    override fun categoryId() = subcategory.categoryID

    override fun coverUrl(): String? = subcategory.image?.picURL

    override fun creditSummary(): String? = subcategory.credit?.summary

    /**
     * No board counts as zero discussions.
     */
    override fun discussionCount() : Int = board?.postCount ?: 0

    override fun id() = subcategory.id

    /**
     * The context from the first call fixes the cached result, and later calls ignore theirs; an
     * empty group or count text is dropped.
     */
    override fun label(context: Context): List<String> = labels ?: run {
        listOf(
            subcategory.group,
            context.resources.getQuantityString(
                plurals.x_profiles,
                subcategory.profileCount,
                subcategory.profileCount.formatCount()
            )
        ).filter { it.isNotEmpty() }.apply { labels = this }
    }

    override fun name() = subcategory.name

    /**
     * A missing category name becomes a single space so the first label survives the empty-text
     * filter, while an empty group drops the second label.
     */
    override fun newLabels(context: Context): List<LabelInfo> = newLabels ?: run {
        listOf(
            LabelInfo(
                url = catUrl(),
                text = subcategory.category?.name ?: " ",
                backgroundColour = context.getColorCompat(R.color.pbdgreen_04)
            ),
            LabelInfo(
                url = null,
                text = subcategory.group,
                backgroundColour = context.getColorCompat(R.color.gray_04)
            )
        ).filter { it.text.isNotEmpty() }.apply { newLabels = this }
    }

    /**
     * Returns null rather than an empty list when there is no board, no posts list or no posts;
     * otherwise it returns the post text ordered longest first.
     */
    override fun postContents(): List<String>? {
        return board
            ?.posts
            ?.map { it.content().toString() }
            ?.sortedWith(StringLengthComparator())
            ?.takeIf { it.isNotEmpty() }
    }

    override fun propertyID() = subcategory.propertyID

    /**
     * Adds the local delta to the server count; for example, a server count of 10 after one local
     * save gives 11.
     */
    override fun savedCount() = subcategory.savedCount + localSavedCount

    override fun showHotPost() = allowBoardConnecting

    override fun updateSavedByMe(saved: Boolean) {
        // Only a change from the current saved state moves the count, so repeating the same
        // value leaves it alone.
        if (saved != beenSavedByMe()){
            if (saved) {
                // Unsaved then saved moves the delta from 0 to 1, and saving again leaves it at 1.
                ++localSavedCount
            } else {
                --localSavedCount
            }
        }
        // Stored even when unchanged, so later beenSavedByMe calls stop reading the server flag.
        localBeenSavedByMe = saved
    }

    override fun wiki() = subcategory.wiki
}
