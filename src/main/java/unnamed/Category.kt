/*
 * Closed set of six category singletons, and values lists them in a fixed order for iteration.
 */
package unnamed

sealed class Category {
    object Recent : Category()
    object Popular : Category()
    object Favorites : Category()
    object Trending : Category()
    object Saved : Category()
    object All : Category()

    companion object {
        val values = listOf(Recent, Popular, Favorites, Trending, Saved, All)
    }
}
