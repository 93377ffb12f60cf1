/*
 * Request body holding just the message string sent to sendServerMessage.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class JoinGroupBody(
    val message: String,
)
