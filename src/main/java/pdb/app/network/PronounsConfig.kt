package pdb.app.network

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * SerializedName gives the serialized name apart from the property name.
 */
@Keep
data class PronounsConfig(
    @SerializedName("pronouns")
    val pronouns: List<String>,
)
