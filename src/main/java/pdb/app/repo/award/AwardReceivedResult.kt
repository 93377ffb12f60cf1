package pdb.app.repo.award

import androidx.annotation.Keep

import unnamed.SerializedName

/**
 * Both the payload and the error are declared non-null.
 */
@Keep
data class AwardReceivedResult(
    @SerializedName("data")
    val data: AwardReceivedData,
    @SerializedName("error")
    val error: pdb.app.network.bean.Error,
)
