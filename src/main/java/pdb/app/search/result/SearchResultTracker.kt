package pdb.app.search.result

import android.os.Bundle
import unnamed.Analytics2

/**
 * Reports which search result the user opened: [type] ("profile", "subcategory", …) and the
 * result's lowercased [name].
 */
object SearchResultTracker {
    fun track(type: String, name: String) {
        Analytics2.logEvent(
            "searchResultClick",
            Bundle().apply {
                putString("type", type)
                putString("name", name)
            },
        )
    }
}
