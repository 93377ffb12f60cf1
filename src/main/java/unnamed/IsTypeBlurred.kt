package unnamed

import pdb.app.repo.profile.ProfileItem

/**
 * Whether this profile's personality type is hidden behind the blur until the user unlocks it.
 */
fun ProfileItem.isTypeBlurred(): Boolean = isPersonalityTypeBlurred() == true
