package pdb.app.repo.typology

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * itemCountPerPage is optional and is null when it is not supplied.
 */
@Keep
data class ProfileGroup(
    @JsonName("profiles")
    val profiles: List<TrendingProfile>,
    @JsonName("title")
    val title: String,
    @JsonName("itemCountPerPage")
    val itemCountPerPage: Int? = null
)
