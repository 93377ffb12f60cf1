package unnamed

/**
 * Window insets of the screen the app runs on.
 */
object ScreenInsets {
    /** Height of the status bar, in px. */
    fun topInset(): Int = PullDimens.statusBarHeight()
}
