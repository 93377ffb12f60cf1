package unnamed

import pdb.app.repo.irl.IRLTrack

/** The user's Connect music track was changed. */
data class IrlTrackUpdatedEvent(val track: IRLTrack) : BusEvent
