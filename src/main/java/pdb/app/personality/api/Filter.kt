package pdb.app.personality.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.JsonName

/**
 * Filters form a tree through subFilters. i18n has no JsonName and defaults to null.
 */
@Keep
data class Filter(
    @JsonName("image")
    val image: Image?,
    @JsonName("name")
    val name: String,
    @JsonName("source")
    val source: String,
    @JsonName("sourceID")
    val sourceID: String,
    @JsonName("subFilters")
    val subFilters: List<Filter>?,
    @JsonName("catIcon")
    val catIcon: Image?,
    val i18n: Map<String, String>? = null,
)
