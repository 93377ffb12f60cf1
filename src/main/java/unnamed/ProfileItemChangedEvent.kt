package unnamed

import pdb.app.repo.ai.AIFriendBean

/** An AI friend of a profile was changed; lists showing it put [item] in its place. */
data class ProfileItemChangedEvent(val item: AIFriendBean) : BusEvent
