package unnamed

/** Who visited a profile and how many times; nothing shows while [times] is 0. */
data class VisitTimesState(val who: String, val times: Long)
