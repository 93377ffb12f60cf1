package unnamed

/** A member was picked in the member sheet opened with [codeTag]. */
data class MemberSelectEvent(val member: Any, val codeTag: String) : BusEvent
