package unnamed

import pdb.app.repo.profile.reaction.ProfileReactions

/** The reaction panel of a profile page: the profile's reactions and whether the panel is open. */
data class ProfileReactionState(
    val reactions: ProfileReactions,
    val isOpen: Boolean,
)
