package pdb.app.network

import androidx.annotation.Keep

import unnamed.Json

/**
 * Looking up an absent key in wordings returns null, not a CMSError.
 */
@Keep
data class CMSErrorData(
    @field:Json("lang")
    val lang: String,

    @field:Json("wordings")
    val wordings: Map<String, CMSError>,
)
