package unnamed

/** Log tag of the chats tab. */
const val LogTag = "HomeSocial"
