package pdb.app.personality.api

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Only personality is required; translationOn is false unless given.
 */
@Keep
data class PlanetCardData(
    @JsonName("personality")
    val personality: Personality,
    val translationOn: Boolean = false
)
