/*
 * Function object that turns off crossfade on a Coil ImageRequest.Builder; CoverInfo passes it to
 * AsyncImage.
 */
package unnamed

import coil.request.ImageRequest

object AsyncImageNoFadeAvatar : (ImageRequest.Builder) -> Unit {
    override fun invoke(builder: ImageRequest.Builder) {
        builder.crossfade(false)
    }
}
