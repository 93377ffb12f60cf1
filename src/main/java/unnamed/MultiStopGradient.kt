package unnamed

/** A gradient of several named stops, in order. */
class MultiStopGradient(override val stops: List<Pair<Name, StopValue>>) : GradientSpec() {
    override fun matches(name: Name) = stops.any { it.first == name }
}
