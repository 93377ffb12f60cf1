package unnamed

/** Posted after the user's typing vote on a profile has been saved. */
class PersonalityVoteEvent : BusEvent
