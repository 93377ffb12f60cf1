package unnamed

/**
 * The starting value of a result holder: nothing loaded yet (no value, state NONE, token 0).
 * ResultState's companion has the same member, which wins where both are visible.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun <T> ResultState.Companion.default(): ResultState<T> = ResultState()
