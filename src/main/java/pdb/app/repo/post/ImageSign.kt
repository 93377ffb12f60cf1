package pdb.app.repo.post

import androidx.annotation.Keep
import unnamed.JsonName
import unnamed.SignData

/**
 * Implements SignData; kept so the JsonName keys map to these fields.
 */
@Keep
data class ImageSign(
    @JsonName("endpoint") val endpoint: String,
    @JsonName("metadata") val metadata: String
) : SignData
