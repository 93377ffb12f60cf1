package unnamed

/**
 * A view that can show a loading state of its own.
 */
interface Loadable {
    fun setLoading(value: Boolean)
}
