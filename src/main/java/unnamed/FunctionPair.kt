package unnamed

/**
 * A cognitive function of one side of a chemistry card, paired with the other side's function of
 * the opposite orientation ([direction] 'i' or 'e' is the first side's), and the opacities the
 * two are drawn with.
 */
data class FunctionPair<T>(
    val from: T,
    val target: T,
    val direction: Char,
    val fromAlpha: Float,
    val targetAlpha: Float,
)

/** One arrow row of the chemistry sticker. */
typealias FunctionRowItem = FunctionPair<pdb.app.repo.chemistry.Function>
