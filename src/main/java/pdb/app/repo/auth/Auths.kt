package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Holds exactly three providers, all non-null: apple, email and google.
 */
@Keep
data class Auths(
    @uj5("apple")
    val apple: Auth,
    @uj5("email")
    val email: Auth,
    @uj5("google")
    val google: Auth
)
