package pdb.app.im.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.repo.user.AgeStatus
import com.google.gson.annotations.SerializedName

/**
 * Unlike the other fields, ageStatus has no SerializedName key name.
 */
@Keep
data class BirthYearData(
    @SerializedName("backgroundImage")
    val backgroundImage: Image?,
    @SerializedName("birthYear")
    val birthYear: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("image")
    val image: Image?,

    val ageStatus: AgeStatus?
)
