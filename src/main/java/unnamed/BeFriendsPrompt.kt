package unnamed

/** Asks the feed screen to show the "be friends" card for the profile [profileId]. */
data class BeFriendsPrompt(val profileId: String)
