package unnamed

import pdb.app.repo.profile.ProfileItem

/**
 * A reveal of blurred personality types: [profile] was revealed by an ad, or [unblurAll] after
 * the user became Pro.
 */
data class RevealState(val profile: ProfileItem?, val unblurAll: Boolean = false)
