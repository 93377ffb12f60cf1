package unnamed

import pdb.app.common.UserContext

/** The cover of the signed-in user as last saved, when the profile has none yet. */
fun defaultCoverUrl(): String? = UserContext.getCoverUrl()
