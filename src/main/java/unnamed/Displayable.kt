package unnamed

import android.content.Context

/** What a subcategory cell shows: names, images, labels and counts. */
interface Displayable : ResultItem {
    fun id(): String

    fun name(): String

    fun desc(): String?

    fun title(context: Context): String

    fun coverUrl(): String?

    fun catIconUrl(): String?

    fun label(): List<String>?

    fun i18(): Map<String, String>?

    fun profileCount(): Int

    fun showHotLabel(): Boolean
}
