package unnamed

/**
 * Where a list of online users was opened from.
 */
enum class OnlineSource {
    Personality,
    Potentials,
}
