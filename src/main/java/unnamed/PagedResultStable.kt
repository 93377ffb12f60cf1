package unnamed

/**
 * A section's load result kept in a stable UI state: idle until loaded, then the data or the
 * failure.
 */
data class PagedResultStable<out T>(
    val data: T? = null,
    val isLoading: Boolean = false,
    val error: Throwable? = null
) {
    val isIdle: Boolean get() = data == null && !isLoading && error == null

    companion object {
        fun <T> idle(): PagedResultStable<T> = PagedResultStable()

        fun <T> loading(data: T? = null): PagedResultStable<T> = PagedResultStable(data, isLoading = true)

        fun <T> success(data: T): PagedResultStable<T> = PagedResultStable(data)

        fun <T> failure(error: Throwable, data: T? = null): PagedResultStable<T> = PagedResultStable(data, error = error)
    }
}
