package unnamed

/**
 * The color with its alpha replaced by alpha (0..1) of full opacity.
 */
fun Int.withAlpha(alpha: Float): Int {
    val a = (alpha.coerceIn(0f, 1f) * 255).toInt()
    return (this and 0x00FFFFFF) or (a shl 24)
}

/** The same as withAlpha: the color with alpha (0..1), e.g. a hint colour. */
fun Int.alpha(alpha: Float): Int = withAlpha(alpha)

@JvmName("withAlphaOf")
fun withAlpha(color: Int, alpha: Float): Int = color.withAlpha(alpha)
