package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Pairs the per-provider sign-in entries with a free-form information string.
 */
@Keep
data class AuthAccountInfo(
    @uj5("auth")
    val auths: Auths,
    @uj5("information")
    val information: String
)
