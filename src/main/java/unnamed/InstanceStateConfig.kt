package unnamed

/**
 * Whether activities hand their fragment state to the framework when saving instance state.
 */
object InstanceStateConfig {
    @JvmField
    var saveFragmentState: Boolean = true

    fun shouldSaveState(): Boolean = saveFragmentState
}
