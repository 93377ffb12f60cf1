/*
 * Pairs AwardReceivedData with an Error, which Gson reads from the data and error keys.
 */
package pdb.app.repo.award

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AwardReceivedResult(
    @SerializedName("data")
    val data: AwardReceivedData,
    @SerializedName("error")
    val error: pdb.app.network.bean.Error,
)
