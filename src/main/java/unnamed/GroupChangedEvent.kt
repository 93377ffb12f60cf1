package unnamed

/** The group with [id] was edited. */
data class GroupChangedEvent(val id: String) : BusEvent {
    fun groupId(): String = id
}
