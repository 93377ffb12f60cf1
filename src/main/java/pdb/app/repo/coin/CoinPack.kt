/*
 * Describes a coin pack; every field except coins is nullable and may be absent.
 */
package pdb.app.repo.coin

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills link from either the JSON key jumpLink or link.
 */
@Keep
data class CoinPack(
    val coins: Int,
    @SerializedName("jumpLink", alternate = ["link"])
    val link: String?,
    val free: Int?,
    val max: Int?,
    val min: Int?,
    val type: String?,
    val popUp: PackPopUp?
)
