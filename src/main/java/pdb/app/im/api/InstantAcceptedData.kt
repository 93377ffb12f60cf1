/*
 * Payload with a message type, an id and the accepted chat's info.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class InstantAcceptedData(
    val messageType: String,
    val id: String,
    val chatChannelInfo: ChatInfoData
)
