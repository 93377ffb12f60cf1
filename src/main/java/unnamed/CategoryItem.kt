package unnamed

import android.content.Context

/**
 * A category or subcategory cell in the category grids.
 */
interface CategoryItem {
    fun i18(): Map<String, String>?
    fun catIconUrl(): String
    fun coverUrl(): String?
    fun desc(): String
    fun id(): String
    fun label(): List<String>
    fun name(): String
    fun profileCount(): Int
    fun showHotLabel(): Boolean
    fun title(context: Context): String
}
