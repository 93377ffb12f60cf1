package unnamed

/**
 * Insets a screen's content keeps from the window edges.
 */
object ViewPadding {
    /** The top inset: the status bar height in pixels. */
    fun topInset(): Int = AppStartup.statusBarHeight
}
