/*
 * Groups the three Giphy renditions, of which only sendOrigin is non-null.
 */
package pdb.app.common.giphy

import androidx.annotation.Keep

@Keep
data class GiphyRenditions(
    val scrollPreview: GiphyImage?,
    val sendPreview: GiphyImage?,
    val sendOrigin: GiphyImage
)
