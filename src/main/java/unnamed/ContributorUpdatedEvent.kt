package unnamed

/** The contributor [contributorId] of a profile page changed. */
data class ContributorUpdatedEvent(val contributorId: String) : BusEvent
