package unnamed

/**
 * Switches for debug builds (set from the tweaks screen); null when not set.
 */
object DebugSettings {
    @JvmField
    var forceOnboarding: Boolean? = null
}
