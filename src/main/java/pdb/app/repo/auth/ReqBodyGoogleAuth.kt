/*
 * Request body carrying a Google token for auth; device defaults to android.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import unnamed.ReqBodyBase

@Keep
data class ReqBodyGoogleAuth(
    val token: String,
    val device: String = "android",
): ReqBodyBase
