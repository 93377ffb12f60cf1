package unnamed

import android.content.Context

/**
 * A subcategory (a list of profiles) as shown in lists, with its board and the user's saved state.
 */
interface SubcategoryItem : ResultItem {
    fun id(): String

    fun name(): String

    fun altname(): String

    fun wiki(): String

    fun categoryId(): String?

    fun propertyID(): String?

    fun coverUrl(): String?

    fun catUrl(): String?

    fun creditSummary(): String?

    fun label(context: Context): List<String>

    fun newLabels(context: Context): List<LabelInfo>

    fun board(): BoardItem?

    fun boardId(): String?

    fun allowBoardConnecting(): Boolean

    fun showHotPost(): Boolean

    fun discussionCount(): Int

    fun postContents(): List<String>?

    fun savedCount(): Int

    fun beenSavedByMe(): Boolean

    fun updateSavedByMe(saved: Boolean)
}
