/*
 * Pairs a result with a load state and a token. Most factories stamp a fresh token, while idle,
 * initial and default keep every default (null, NONE, 0).
 */
package unnamed

data class ResultState<T>(val result: T? = null, val state: LoadState = LoadState.NONE, val token: Long = 0) {
    companion object {
        /**
         * Each state made here gets a fresh token, so two equal results still count as a change.
         */
        private fun stamp(): Long = System.nanoTime()

        fun <T> success(data: T?): ResultState<T> = ResultState(data, LoadState.SUCCESS, stamp())

        /**
         * An empty list yields EMPTY rather than SUCCESS, but the list itself is still kept as the
         * result.
         */
        fun <T> ofItems(items: List<T>): ResultState<List<T>> =
            ResultState(items, if (items.isEmpty()) LoadState.EMPTY else LoadState.SUCCESS, stamp())

        fun <T> loading(data: T? = null): ResultState<T> = ResultState(data, LoadState.LOADING, stamp())

        /**
         * Any data is dropped here, and failed returns this same state.
         */
        fun <T> error(): ResultState<T> = ResultState(null, LoadState.ERROR, stamp())

        fun <T> failed(): ResultState<T> = error()

        fun <T> empty(): ResultState<T> = ResultState(null, LoadState.EMPTY, stamp())

        /**
         * These three share token 0, so any two of them compare equal.
         */
        fun <T> idle(): ResultState<T> = ResultState()

        fun <T> initial(): ResultState<T> = ResultState()

        fun <T> default(): ResultState<T> = ResultState()
    }
}
