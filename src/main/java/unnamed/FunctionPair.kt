package unnamed

/**
 * A cognitive function of one side of a chemistry card, paired with the other side's function of
 * the opposite orientation ([orientation] 'i' or 'e' is the first side's), and the opacities the
 * two are drawn with.
 */
data class FunctionPair<T>(
    val function: T,
    val reversed: T,
    val orientation: Char,
    val originAlpha: Float,
    val targetAlpha: Float,
)
