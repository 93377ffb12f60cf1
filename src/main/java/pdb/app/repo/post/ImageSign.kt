package pdb.app.repo.post

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import unnamed.SignData

/**
 * Implements SignData; kept so the SerializedName keys map to these fields.
 */
@Keep
data class ImageSign(
    @SerializedName("endpoint") val endpoint: String,
    @SerializedName("metadata") val metadata: String
) : SignData
