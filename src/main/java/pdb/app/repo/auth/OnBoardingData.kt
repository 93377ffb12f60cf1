package pdb.app.repo.auth

import androidx.annotation.Keep
import unnamed.SerializedName

@Keep
data class OnBoardingData(
    @SerializedName("onBoarding")
    val onBoarding: OnBoarding,
)
