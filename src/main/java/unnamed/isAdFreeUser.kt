package unnamed

/** Whether the user with this id holds an ad-free pass, kept per user in AppPreferences. */
fun isAdFreeUser(userId: String): Boolean = AppPreferences.getBoolean("ad_free_$userId", false)
