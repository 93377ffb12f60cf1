package unnamed

/** The outcome of an e-mail code check: the tag of the request that passed (null = nothing passed yet). */
data class VerifyResult(val tag: String? = null) {
    /** The same tag; non-empty once a check passed. */
    val message: String? get() = tag
}
