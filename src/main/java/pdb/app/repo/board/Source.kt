package pdb.app.repo.board

import androidx.annotation.Keep
import unnamed.Json

/**
 * subcategoryName is mapped from the "subcategoryName" key or its alternate "sourceName" key.
 */
@Keep
data class Source(
    @Json("categoryID")
    val categoryID: String,
    @Json("profileID")
    val profileID: String,
    @Json("propertyID")
    val propertyID: String,
    @Json("subcategoryID")
    val subcategoryID: String,
    @Json(value = "subcategoryName", alternate = ["sourceName"])
    val subcategoryName: String,
    @Json("type")
    val type: String
)
