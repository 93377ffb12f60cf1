package pdb.app.network

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * JsonKey gives the serialized name apart from the property name.
 */
@Keep
data class PronounsConfig(
    @JsonKey("pronouns")
    val pronouns: List<String>,
)
