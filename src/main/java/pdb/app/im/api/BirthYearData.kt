package pdb.app.im.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.repo.user.AgeStatus
import com.google.gson.annotations.SerializedName as uj5

/**
 * Unlike the other fields, ageStatus has no uj5 key name.
 */
@Keep
data class BirthYearData(
    @uj5("backgroundImage")
    val backgroundImage: Image?,
    @uj5("birthYear")
    val birthYear: Int,
    @uj5("id")
    val id: String,
    @uj5("image")
    val image: Image?,

    val ageStatus: AgeStatus?
)
