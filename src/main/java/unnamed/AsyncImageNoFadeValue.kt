package unnamed

/**
 * Turns off crossfade so the value icons appear without fading in.
 */
object AsyncImageNoFadeValue : (AsyncImageBuilder) -> Unit {
    override fun invoke(builder: AsyncImageBuilder) {
        builder.crossfade(false)
    }
}
