package unnamed

/** The value a [GradientSpec] gives a stop. */
data class StopValue(val value: Float)
