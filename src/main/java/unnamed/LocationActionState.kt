package unnamed

/**
 * The locate banner of the community page: whether it shows, the country it names, and the state
 * of the locate request it started.
 */
data class LocationActionState(
    val country: String,
    val visible: Boolean = false,
    val state: LoadState = LoadState.NONE,
)
