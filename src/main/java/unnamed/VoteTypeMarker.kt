package unnamed

/** Marks a vote type value (VoteType). */
interface VoteTypeMarker
