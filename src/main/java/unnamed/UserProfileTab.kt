package unnamed

/**
 * One tab of a user's profile: its title and the tab id (R.id.tabAboutMe, R.id.tabUserMoments, ...).
 */
data class UserProfileTab(val name: String, val id: Int)
