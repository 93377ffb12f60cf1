/*
 * Gson model of a user in which three of the four fields accept a second JSON key.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson reads userID from userID or id, and userName from userName or username. userTitle and
 * onBoarding are nullable, so JSON that lacks them still parses.
 */
@Keep
data class User(
    @SerializedName("userID", alternate = ["id"])
    val userID: String,
    @SerializedName("userName", alternate = ["username"])
    val userName: String,
    @SerializedName("userTitle")
    val userTitle: String?,
    @SerializedName("onBoarding", alternate = ["onboarding"])
    val onBoarding: UserOnboarding?,
)
