/*
 * Gradient described by named stop values; mapStops rebuilds the same subtype with each stop value
 * transformed.
 */
package unnamed

sealed class GradientSpec {
    abstract fun matches(name: Name): Boolean
    abstract val stops: List<Pair<Name, StopValue>>
    fun mapStops(transform: (StopValue) -> StopValue) = when (this) {
        is SingleStopGradient -> SingleStopGradient(name, value = transform(value))
        is MultiStopGradient -> MultiStopGradient(stops.map { it.first to transform(it.second) })
    }
}
