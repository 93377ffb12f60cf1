/*
 * Request body sending a code for auth; device defaults to android.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import unnamed.ReqBodyBase

@Keep
data class ReqBodyCodeAuth(
    val code: String,
    val device: String = "android",
): ReqBodyBase
