package unnamed

/**
 * An item of a result list: a profile, a post, a user, a section or an ad.
 */
interface ResultItem
