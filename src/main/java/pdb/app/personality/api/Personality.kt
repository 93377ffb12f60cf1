package pdb.app.personality.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.JsonName

@Keep
data class Personality(
    @JsonName("banners")
    val banners: List<Banner>,
    @JsonName("id")
    val id: String,
    @JsonName("leftImage")
    val leftImage: Image?,
    @JsonName("rightImage")
    val rightImage: Image?,
    @JsonName("title")
    val title: String,
    @JsonName("showPlanet")
    val showPlanet: Boolean,
    val welcome: String? = null,
    val archetype: String? = null,
    val chatDescription: String? = null,
    val chemistryDescription: String? = null,
    val chemistryLink: String? = null,
    val personalityDescription: String? = null,
    val personalityImage: Image?,
    val personalityButtonText: String? = null,
    val personalityButtonJumpLink: String? = null
)
