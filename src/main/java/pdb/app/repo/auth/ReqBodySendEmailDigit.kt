/*
 * Request body carrying only an email address, with no device field.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import unnamed.ReqBodyBase

@Keep
data class ReqBodySendEmailDigit(
    val email: String,
): ReqBodyBase
