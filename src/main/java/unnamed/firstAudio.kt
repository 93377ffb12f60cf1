package unnamed

import pdb.app.repo.user.UserInfo

/** The user's first voice message, or null when there is none. */
fun UserInfo.firstAudio() = audio?.firstOrNull()
