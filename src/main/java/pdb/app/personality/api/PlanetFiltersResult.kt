package pdb.app.personality.api

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * selectedPropertyIndex has no default, so it must be passed, even when null.
 */
@Keep
data class PlanetFiltersResult(
    @JsonName("results")
    val results: List<Filter>,
    val selectedPropertyIndex: Int?,
)
