/*
 * Holds one planet entry read by Gson: an id, a personality name, an image and optional
 * compatibility, emoji and highlight texts.
 */
package pdb.app.personality.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

/**
 * emoji stays nullable despite its empty default.
 */
@Keep
data class Planet(
    @SerializedName("id")
    val id: String,
    @SerializedName("personality")
    val personality: String,
    @SerializedName("image")
    val image: Image,
    val compatibility: String? = null,
    val compatibilityV2: String? = null,
    val isMe: Boolean = false,
    val emoji: String? = "",
    val archType: String? = null,
    val highlighted: String? = null,
)
