package unnamed

/**
 * A profile list that says whether its rows may be voted on in place.
 */
interface VotingAdapter {
    fun isVotingEnabled(): Boolean
}
