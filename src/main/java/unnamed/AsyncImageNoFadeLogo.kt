package unnamed

/**
 * The same instance on every call. Turns off crossfade so the logo appears at once.
 */
object AsyncImageNoFadeLogo : (AsyncImageBuilder) -> Unit {
    override fun invoke(builder: AsyncImageBuilder) {
        builder.crossfade(false)
    }
}
