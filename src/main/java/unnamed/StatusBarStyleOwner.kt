package unnamed

/**
 * A screen that chooses its status bar icons: with [inverseDarkStatusBar] the icons are drawn dark,
 * for a light page.
 */
interface StatusBarStyleOwner {
    val inverseDarkStatusBar: Boolean
        get() = true
}
