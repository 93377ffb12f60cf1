/*
 * Maps string keys to CMSError entries for the given lang value.
 */
package pdb.app.network

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CMSErrorData(
    @field:SerializedName("lang")
    val lang: String,

    @field:SerializedName("wordings")
    val wordings: Map<String, CMSError>,
)
