/*
 * Describes one intro page by its title and description text, plus a foreground and a background
 * image.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class Pages(
    val title: String,
    val description: String,
    val image: Image,
    val backgroundImage: Image
)
