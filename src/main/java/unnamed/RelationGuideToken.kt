package unnamed

/** The IRL relation guide's target was tapped (HomeActivity's guide, through ResetStatsAction): the feed shows the user's info. */
class RelationGuideToken : BusEvent
