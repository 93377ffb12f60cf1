package unnamed

/** A gradient of one named stop. */
class SingleStopGradient(val name: Name, val value: StopValue) : GradientSpec() {
    override fun matches(name: Name) = name == this.name
    override val stops get() = listOf(name to value)
}
