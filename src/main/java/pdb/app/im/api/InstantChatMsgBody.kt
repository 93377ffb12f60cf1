/*
 * Request body pairing a target userID with the message text to send.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class InstantChatMsgBody(
    val userID: String,
    val message: String,
)
