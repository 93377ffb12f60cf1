package unnamed

/**
 * A user thanked on the premium gratitude card (one who leveled up with premium).
 */
typealias GratitudeUser = pdb.app.repo.user.User
