/*
 * Function object that turns off crossfade on a Coil ImageRequest.Builder; ValueItem passes it to
 * AsyncImage.
 */
package unnamed

import coil.request.ImageRequest

object AsyncImageNoFadeValue : (ImageRequest.Builder) -> Unit {
    override fun invoke(builder: ImageRequest.Builder) {
        builder.crossfade(false)
    }
}
