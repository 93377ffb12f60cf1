package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * One sign-in entry: its email, an enabled flag and a type string.
 */
@Keep
data class Auth(
    @uj5("email")
    val email: String,
    @uj5("enabled")
    val enabled: Boolean,
    @uj5("type")
    val type: String
)
