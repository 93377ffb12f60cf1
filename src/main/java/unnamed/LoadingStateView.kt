package unnamed

/** A view that can show that the action it started is running. */
interface LoadingStateView {
    fun setLoading(loading: Boolean)
}
