/*
 * Gson response wrapper that pairs the board payload in data with the error object from the same
 * response.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.network.bean.Error

@Keep
data class BasicBoardInfoResult(
    @SerializedName("data")
    val data: BoardWrap,
    @SerializedName("error")
    val error: Error
)
