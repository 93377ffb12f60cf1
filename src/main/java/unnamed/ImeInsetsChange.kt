package unnamed

/**
 * The keyboard's inset at the bottom of the window ([imeBottom], px) and the navigation bar's
 * ([navBarBottom]) at the time it changed.
 */
data class ImeInsetsChange(val imeBottom: Int, val navBarBottom: Int) {

    /** Keyboard height, by default including the navigation bar it covers. */
    fun height(includeNavBar: Boolean = true): Int =
        if (includeNavBar) imeBottom else (imeBottom - navBarBottom).coerceAtLeast(0)
}
