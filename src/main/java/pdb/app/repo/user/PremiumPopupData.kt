/*
 * Holds four required values: an image, title, description and exit text.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class PremiumPopupData(
    val image: Image,
    val title: String,
    val description: String,
    val exit: String,
)
