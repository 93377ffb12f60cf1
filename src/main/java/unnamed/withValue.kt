package unnamed

/**
 * A new, not yet consumed state holding value.
 */
fun <T> StateValue<T>.withValue(value: T?): StateValue<T> = StateValue(value, fromUser)

@JvmName("withValueOf")
fun <T> withValue(state: StateValue<T>, value: T?): StateValue<T> = state.withValue(value)

/** A loaded result holding [value], made fresh so that it counts as a change. */
fun <T> ResultState<T>?.withValue(value: T?): ResultState<T> = ResultState.success(value)

/** A loaded section holding [value]. */
fun <T> PagedResultStable<T>.withValue(value: T?): PagedResultStable<T> = PagedResultStable(value)
