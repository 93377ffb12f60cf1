/*
 * Describes a related source and converts it into a router search result.
 */
package pdb.app.im.api.models

import androidx.annotation.Keep
import pdb.app.base.router.Router

@Keep
data class RelatedSource(
    val sourceID: String,
    val source: String,
    val name: String,
) {

    fun toSearchResult(): Router.SearchResult {
        // The argument order puts name before source.
        return Router.SearchResult(sourceID,name,source)
    }
}
