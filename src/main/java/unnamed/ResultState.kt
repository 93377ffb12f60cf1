package unnamed

/**
 * The defaults describe an empty result: no value, NONE state, token 0.
 */
data class ResultState(val result: Any? = null, val state: LoadState2 = LoadState2.NONE, val token: Long = 0) {
    companion object
}
