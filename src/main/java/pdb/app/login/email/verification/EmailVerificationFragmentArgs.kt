/*
 * Carries the email argument for the verification screen into and out of a Bundle under the key
 * "email".
 */
package pdb.app.login.email.verification

import android.os.Bundle
import androidx.navigation.NavArgs

data class EmailVerificationFragmentArgs(
    val email: String = "\"\""
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EmailVerificationFragmentArgs {
            bundle.classLoader = EmailVerificationFragmentArgs::class.java.classLoader
            // A missing key gives the same default as the constructor, while a key holding null is
            // rejected with an exception.
            val email : String = if (bundle.containsKey("email")) {
                bundle.getString("email") ?: throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
            } else {
                "\"\""
            }
            return EmailVerificationFragmentArgs(
                email
            )
        }
    }
}
