/*
 * Bundles an optional board source and config with flags; DEFAULT is empty and off.
 */
package unnamed

class StateHolder(
    val source: BoardSource?,
    val config: BoardConfig?,
    val enabled: Boolean,
    val visible: Boolean = false,
) {
    companion object {
        val DEFAULT = StateHolder(null, null, false)
    }
}
