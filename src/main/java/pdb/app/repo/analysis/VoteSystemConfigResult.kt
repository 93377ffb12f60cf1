/*
 * Response envelope parsed by Gson, pairing the "data" payload with an "error" object.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import pdb.app.network.bean.Error

@Keep
data class VoteSystemConfigResult(
    @SerializedName("data")
    val data: SystemWrapper,
    @SerializedName("error")
    val error: Error
)
