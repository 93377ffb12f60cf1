package unnamed

/** An activity whose own toolbar its fragments can show or hide. */
interface ToolbarHost {
    fun setToolbarVisible(visible: Boolean)
}
