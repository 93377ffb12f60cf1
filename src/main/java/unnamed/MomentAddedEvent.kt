package unnamed

import pdb.app.repo.user.Moment

/** A moment was posted. */
data class MomentAddedEvent(val moment: Moment?) : BusEvent
