/*
 * Holds one Auth per provider (apple, email and google), each mapped from its JSON key.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Auths(
    @SerializedName("apple")
    val apple: Auth,
    @SerializedName("email")
    val email: Auth,
    @SerializedName("google")
    val google: Auth
)
