/*
 * Pairs the join outcome with an error object, both parsed by Gson from one response.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class JoinBoardResult(
    @SerializedName("data")
    val data: JoinData,
    @SerializedName("error")
    val error: Error
)
