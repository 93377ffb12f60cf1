package unnamed

/**
 * Holds the initial padding amounts.
 *
 * @param top Top padding, if needed.
 * @param bottom Bottom padding, if needed.
 * @param right Right padding, if needed.
 * @param left Left padding, if needed.
 */
public data class InitialPadding(
    private val left: Int = 0,
    private val top: Int = 0,
    private val right: Int = 0,
    private val bottom: Int = 0,
)
