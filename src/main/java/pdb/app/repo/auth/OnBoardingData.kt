/*
 * Gson model that wraps the onBoarding object read from JSON.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OnBoardingData(
    @SerializedName("onBoarding")
    val onBoarding: OnBoarding,
)
