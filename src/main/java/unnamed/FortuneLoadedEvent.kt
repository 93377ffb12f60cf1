package unnamed

import pdb.app.repo.subconscious.Fortune

/** A fortune (an answer to a subconscious question) has been loaded. */
data class FortuneLoadedEvent(val fortune: Fortune) : BusEvent
