/*
 * Holds a display name paired with a non-nullable Image.
 */
package pdb.app.repo.chemistry

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class Info(
    val name: String,
    val image: Image,
)
