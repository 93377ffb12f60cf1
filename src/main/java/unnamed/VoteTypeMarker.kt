package unnamed

/**
 * Marks a vote type value (like, dislike, unlike).
 */
interface VoteTypeMarker
