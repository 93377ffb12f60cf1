package unnamed

/**
 * Warning about an age gap.
 */
internal data class AgeWarning(
    val username: String,
    override val userId: String,
    val gap: Int,
    override val priority: Int = 3,
) : UserWarning
