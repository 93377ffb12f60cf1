/*
 * Wraps the personality shown on a planet card with a translation flag, off by default.
 */
package pdb.app.personality.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PlanetCardData(
    @SerializedName("personality")
    val personality: Personality,
    val translationOn: Boolean = false
)
