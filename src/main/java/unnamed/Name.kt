package unnamed

/** The name of a [GradientSpec]'s stop. */
data class Name(val value: String)
