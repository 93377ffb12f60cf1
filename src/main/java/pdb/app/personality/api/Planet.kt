package pdb.app.personality.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.JsonName

/**
 * Planet's emoji defaults to an empty string rather than null, and isMe defaults to false.
 */
@Keep
data class Planet(
    @JsonName("id")
    val id: String,
    @JsonName("personality")
    val personality: String,
    @JsonName("image")
    val image: Image,
    val compatibility: String? = null,
    val compatibilityV2: String? = null,
    val isMe: Boolean = false,
    val emoji: String? = "",
    val archType: String? = null,
    val highlighted: String? = null,
)
