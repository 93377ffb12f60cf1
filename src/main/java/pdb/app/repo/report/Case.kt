package pdb.app.repo.report

import androidx.annotation.Keep
import unnamed.Json

/**
 * Keep stops code shrinking from removing or renaming these members.
 */
@Keep
data class Case(
    @Json("createDate")
    val createDate: Long,
    @Json("description")
    val description: String,
    @Json("id")
    val id: String
)
