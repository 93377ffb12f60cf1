package unnamed

/** The user's blocked list grew; the same event the feeds follow. */
data class BlockedUserEvent(val uid: String) : BusEvent {
	init {
		// Every construction, copy() included, adds the uid to the shared set; duplicates
		// collapse.
		getUids().add(uid)
	}

	companion object {
		private val blockedUids = lazy {
			mutableSetOf<String>()
		}

		fun getUids() : MutableSet<String> {
			return blockedUids.value
		}
	}
}
