package unnamed

/**
 * Step of the planet check-in: pick a planet, or ready once the user has a four-letter type.
 */
enum class PlanetType {
    Plant,
    Ready,
}
