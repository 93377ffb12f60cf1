/*
 * Start response with id, handleToken, accepted flag and optional randomImages list.
 */
package pdb.app.im.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class StartInstantChatData(
    val id: String,
    val handleToken: String,
    val accepted: Boolean,
    val randomImages: List<Image>?,
)
