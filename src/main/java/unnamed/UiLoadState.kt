package unnamed

/**
 * A loading step of a screen state together with what it carries.
 */
data class UiLoadState<T>(val value: T)
