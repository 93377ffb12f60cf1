/*
 * Function object that turns off crossfade on a Coil ImageRequest.Builder; the sticker footer
 * passes it to AsyncImage.
 */
package unnamed

import coil.request.ImageRequest

object AsyncImageNoFadeLogo : (ImageRequest.Builder) -> Unit {
    override fun invoke(builder: ImageRequest.Builder) {
        builder.crossfade(false)
    }
}
