package unnamed

/**
 * Where a list of online users was opened from.
 */
enum class OnlineSource(val key: String) {
    Personality("personality"),
    Potentials("potentials"),
    Profile("profile"),
    Subcategory("subcategory"),
}
