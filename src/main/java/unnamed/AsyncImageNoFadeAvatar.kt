package unnamed

/**
 * Turns off crossfade so avatars appear without a fade-in.
 */
object AsyncImageNoFadeAvatar : (AsyncImageBuilder) -> Unit {
    override fun invoke(builder: AsyncImageBuilder) {
        builder.crossfade(false)
    }
}
