package unnamed

/**
 * Whether the system navigation bar takes room on screen, as last reported by the insets.
 */
object NavBarState {
    @Volatile
    private var visible = false

    fun setVisible(value: Boolean) {
        visible = value
    }

    fun isVisible(): Boolean = visible
}
