package unnamed

/**
 * The starting value of a result holder: nothing loaded yet (no value, state NONE, token 0).
 * The type argument names what the holder will carry once loaded.
 */
@Suppress("UNUSED_TYPE_PARAMETER", "unused")
fun <T> ResultState.Companion.default(): ResultState = ResultState()
